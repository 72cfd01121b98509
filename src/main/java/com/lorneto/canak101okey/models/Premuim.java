/*
 * Holds one image URL read from the imageURL JSON key.
 */
package com.lorneto.canak101okey.models;

import com.google.gson.annotations.SerializedName;

public class Premuim {

    @SerializedName("imageURL")
    public String imageURL;

}
