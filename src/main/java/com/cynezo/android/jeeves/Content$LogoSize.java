package com.cynezo.android.jeeves;

/**
 * Logo pixel sizes. getSize gives a decimal string, for example Logo72 gives "72".
 */
public enum Content$LogoSize {

    Logo38(38), Logo48(48), Logo72(72), Logo256(256);
    
    private int size; 
    
    private Content$LogoSize(int size) {
        this.size = size; 
    }
    
    public final String getSize() {
        return Integer.toString(size);
    }
    
}
