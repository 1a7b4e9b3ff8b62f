// Stand-in for the shrunk material-dialog button enum (com.afollestad.materialdialogs.b).
package com.afollestad.materialdialogs;

public enum b { POSITIVE, NEGATIVE }
