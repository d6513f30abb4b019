/*
 * Holds the detail part of a product line: activation, balance, redemption, PIN, lost or stolen
 * and terms data plus default images. Beyond plain fields it derives display values: a premier
 * flag from the PartnerSupported attribute read through getAttValue, short card number, PIN and
 * extra labels built by getFormatedLabel, and whether any default image has a back side.
 */
package com.alnotia.wallet.api.gson.product;

import com.alnotia.wallet.api.gson.GsonDetailEntity;

import java.util.Iterator;
import java.util.Set;

public class ProductLineDetails extends GsonDetailEntity {

    private static final long serialVersionUID = 6746850516108381537L;
    private static final String ATT_IS_PREMIER = "PartnerSupported";
    private static final String TRUE = "Y";
    public ActivationType activationType;
    public BalanceCharacteristics balanceCharacteristics;
    public String cardNumberLabel;
    public String createdTimestamp;
    public String customerServicePhoneNumber;
    public Set<SupportedFeature> supportedFeatures;
    public Set<ProductImage> defaultProductImages;
    public RedemptionCharacteristics defaultRedemptionCharacteristics;
    public String defaultUpc;
    public LostStolenCharacteristics lostStolenCharacteristics;
    public PinCharacteristics pinCharacteristics;
    public Boolean pinRequired;
    public Set<TermsAndConditions> termsAndConditions;
    public String updatedTimestamp;

    public ProductLineDetails(){}

    /**
     * True only when the attribute text is exactly Y, case-sensitive; a missing attribute or any
     * other value gives false.
     */
    public boolean getIsPremierPartner(){
        boolean isPremier=false;
        String isPremierStr = getAttValue(ATT_IS_PREMIER);
        if(isPremierStr != null){
            isPremier = TRUE.equals(isPremierStr);
        }
        return isPremier;
    }

    public String getCardNumberLabel(){
        return cardNumberLabel != null ? getFormatedLabel(cardNumberLabel): null;
    }

    public String getPinLabel(){
        return pinCharacteristics != null ? getFormatedLabel(pinCharacteristics.pinLabel): null;
    }

    /**
     * Keeps the first space-separated word and adds " #" when more words follow, e.g. "Card
     * Number" gives "Card #" while "PIN" stays "PIN"; null gives null.
     */
    private String getFormatedLabel(String label){
        String result=null;
        if(label!=null){
            String[] labelArgs = label.split(" ");
            result = labelArgs[0];
            if(labelArgs.length > 1){
                result+=" #";
            }
        }
        return result;
    }

    public String getExtraLabel(){
        return defaultRedemptionCharacteristics != null ? getFormatedLabel(defaultRedemptionCharacteristics.additionalDataLabel):null;
    }

    /**
     * Stops at the first image whose backImage is non-null; a null or empty set gives false.
     */
    public Boolean hasBackCards(){
        boolean hasBack=false;
        if(defaultProductImages != null){
            Iterator<ProductImage> iterator = defaultProductImages.iterator();
            while(iterator.hasNext() && !hasBack){
                ProductImage curr = iterator.next();
                hasBack = curr.backImage != null;
            }
        }
        return hasBack;
    }



}
