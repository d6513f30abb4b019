/*
 * Product line record joining a summary and details, with a logo lookup over the details' default
 * images.
 */
package com.alnotia.wallet.api.gson.product;

import com.alnotia.wallet.api.gson.GsonEntity;

import java.util.Iterator;

public class ProductLine extends GsonEntity{
    private static final long serialVersionUID = 518044424134596893L;

    public ProductLineSummary summary;
    public ProductLineDetails details;

    /**
     * Takes frontImage of whichever image the set iterates first; null details or a null or empty
     * set give null.
     */
    public String getLogoURL(){
        String urlLogo = null;
        if(details!=null && details.defaultProductImages != null){
            Iterator<ProductImage> iterator = details.defaultProductImages.iterator();
            if(iterator != null && iterator.hasNext()){
                ProductImage curr = iterator.next();
                urlLogo = curr.frontImage;
            }
        }
        return urlLogo;
    }

}
