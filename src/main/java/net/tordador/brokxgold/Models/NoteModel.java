/*
 * Holds one note attached to a property as a plain mutable record: the constructor fills all six
 * fields, and each getter and setter reads or replaces one of them without validation or copying.
 * The property link is the string _property_id, whereas PropertyModel exposes its id as an int, so
 * matching a note to a property needs a conversion, for example String.valueOf(42) giving "42".
 */
package net.tordador.brokxgold.Models;

/**
 * This class defines the model of notes per property.
 */

public class NoteModel {

    private int _n_id;
    private String _property_id;
    private String _note_title;
    private String _note_description;
    private String _note_calendar_status;
    /**
     * Boxed Long, so it can hold null; unboxing a null result of get_note_added_on into a
     * primitive long throws a NullPointerException.
     */
    private Long _note_added_on;

    public NoteModel(int n_id, String property_id, String note_title, String note_description, String calendar_status, Long note_added_on) {
        this._n_id = n_id;
        this._property_id = property_id;
        this._note_title = note_title;
        this._note_description = note_description;
        this._note_calendar_status = calendar_status;
        this._note_added_on = note_added_on;
    }

    public int get_note_id() {
        return _n_id;
    }

    public String get_property_id() {
        return _property_id;
    }

    public String get_note_title() {
        return _note_title;
    }

    public String get_note_description() {
        return _note_description;
    }

    public String get_note_calendar_status() {
        return _note_calendar_status;
    }

    public Long get_note_added_on() {
        return _note_added_on;
    }

    public void set_note_id(int n_id) {
        this._n_id = n_id;
    }

    public void set_property_id(String property_id) {
        this._property_id = property_id;
    }

    public void set_note_title(String note_title) {
        this._note_title = note_title;
    }

    public void set_note_description(String note_description) {
        this._note_description = note_description;
    }

    public void set_note_calendar_status(String note_calendar_status) {
        this._note_calendar_status = note_calendar_status;
    }

    public void set_note_added_on(Long note_added_on) {
        this._note_added_on = note_added_on;
    }

}
