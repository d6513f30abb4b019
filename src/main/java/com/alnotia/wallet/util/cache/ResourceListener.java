package com.alnotia.wallet.util.cache;

import java.io.File;
import java.io.Serializable;

/**
 * Interface to listen for file download results
 * 
 * 
 */
public interface ResourceListener extends Serializable {
	
	public void onSuccess (File file);
	
	public void onError (String errorMsg);

}
