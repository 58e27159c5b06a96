/*
 * Formats a whole-number string with thousands separators for display, and passes null or empty
 * input through unchanged.
 */
package net.tordador.brokxgold.Helpers;

import java.text.DecimalFormat;

public class CurrencyHelper {

    public String convertToINR(String str){
        if(str != null){
            if(str.length()>0){
                try{

                    // Text that isn't an int after trimming, such as 12.5 or a value past
                    // Integer.MAX_VALUE, goes to the catch and gives "0".
                    int mInt = Integer.parseInt(str.trim());

                    // DecimalFormat applies only the group size after the last comma, three
                    // digits, to the whole number, so 1234567 is shown as 1,234,567.
                    DecimalFormat decimalFormat=new DecimalFormat("##,##,##,##0");
                    return decimalFormat.format(mInt);

                }catch (NumberFormatException e){
                    e.printStackTrace();
                    return "0";
                }
            }
        }
        return str;
    }



}
