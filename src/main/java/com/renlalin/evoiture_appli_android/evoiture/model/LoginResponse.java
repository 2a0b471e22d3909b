package com.renlalin.evoiture_appli_android.evoiture.model;

/**
 * Login result exposing error, message and status through getters only; status defaults to false.
 */
public class LoginResponse {

    private String error;
    private String message;
    private boolean status;

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public boolean getStatus() {
        return status;
    }
}
