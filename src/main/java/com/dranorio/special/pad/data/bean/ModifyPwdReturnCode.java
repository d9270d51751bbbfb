/*
 * Parses the response text of a password change into its error and uid strings.
 */
package com.dranorio.special.pad.data.bean;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ModifyPwdReturnCode {
    public String error;
    public String uid;
    public static ModifyPwdReturnCode parseJson(String strJson) {
        ModifyPwdReturnCode modifyPwdReturnCode = new ModifyPwdReturnCode();
        try {
            JSONTokener jsonParser = new JSONTokener(strJson);
            // Any failure here is caught below, including text that is not a JSON object and makes
            // the cast throw. The object is then returned with whatever fields were already set,
            // and null for the rest.
            JSONObject object = (JSONObject) jsonParser.nextValue();
            modifyPwdReturnCode.error = JsonData.getString( object, "error", null);
            modifyPwdReturnCode.uid = JsonData.getString( object, "uid", null);
            return modifyPwdReturnCode;
        } catch (Exception e) {
            e.printStackTrace();
            return modifyPwdReturnCode;
        }
    }

}
