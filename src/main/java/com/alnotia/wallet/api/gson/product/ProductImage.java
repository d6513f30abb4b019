/*
 * One product image entry; ProductLine reads frontImage as the logo and ProductLineDetails checks
 * backImage.
 */
package com.alnotia.wallet.api.gson.product;

import java.io.Serializable;

public class ProductImage implements Serializable {

    private static final long serialVersionUID = 7704933336700057201L;

    public String backImage;
    public String frontImage;
    public String id;

}
