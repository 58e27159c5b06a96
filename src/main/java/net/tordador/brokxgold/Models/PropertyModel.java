/*
 * Holds one property listing as a mutable record of ten values: an int id, eight strings and a
 * long timestamp, all filled by the constructor in parameter order and read back through matching
 * getters. Setters replace single values in place without any checks, so a string field may be set
 * to null or empty.
 */
package net.tordador.brokxgold.Models;

/**
 * This class defines the model of a property.
 */

public class PropertyModel {

    private int _p_id;
    /**
     * Stored as text rather than a number, so String ordering does not follow price:
     * "900".compareTo("1000") is positive because '9' sorts after '1', and comparing amounts needs
     * parsing first.
     */
    private String _expected_price;
    private String _residence_type;
    private String _transaction_type;
    private String _locality;
    private String _address;
    private String _property_type;
    private String _deal_type;
    private String _user_type;
    /**
     * Primitive long, so unlike the boxed added-on time in NoteModel it can never be null, and the
     * constructor must always be given a value.
     */
    private long _updated_on;

    /**
     * Takes ten positional parameters, eight of them String, so swapping two string arguments
     * still compiles and silently stores each value in the other's field.
     */
    public PropertyModel(int p_id, String expected_price, String residence_type, String transaction_type, String locality, String address, String property_type, String deal_type, String user_type, long updated_on) {
        this._p_id = p_id;
        this._expected_price = expected_price;
        this._residence_type = residence_type;
        this._transaction_type = transaction_type;
        this._locality = locality;
        this._address = address;
        this._property_type = property_type;
        this._deal_type = deal_type;
        this._user_type = user_type;
        this._updated_on = updated_on;
    }

    public int get_property_id() {
        return _p_id;
    }

    public String get_expected_price() {
        return _expected_price;
    }

    public String get_residence_type() {
        return _residence_type;
    }

    public String get_transaction_type() {
        return _transaction_type;
    }

    public String get_locality() {
        return _locality;
    }

    public String get_address() {
        return _address;
    }

    public String get_property_type() {
        return _property_type;
    }

    public String get_deal_type() {
        return _deal_type;
    }

    public String get_user_type() {
        return _user_type;
    }

    public long get_updated_on() {
        return _updated_on;
    }

    public void set_property_id(int p_id) {
        this._p_id = p_id;
    }

    public void set_expected_price(String expected_price) {
        this._expected_price = expected_price;
    }

    public void set_residence_type(String residence_type) {
        this._residence_type = residence_type;
    }

    public void set_transaction_type(String transaction_type) {
        this._transaction_type = transaction_type;
    }

    public void set_locality(String locality) {
        this._locality = locality;
    }

    public void set_address(String address) {
        this._address = address;
    }

    public void set_property_type(String property_type) {
        this._property_type = property_type;
    }

    public void set_deal_type(String deal_type) {
        this._deal_type = deal_type;
    }

    public void set_updated_on(long updated_on) {
        this._updated_on = updated_on;
    }

}
