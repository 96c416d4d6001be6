package com.cynezo.android.jeeves;

/**
 * Portrait pixel sizes. getSize returns text, for example Image512 gives "512".
 */
public enum Content$PortraitSize {

    Image38(38), Image48(48), Image72(72), Image512(512);
    
    private int size; 
    
    private Content$PortraitSize(int size) {
        this.size = size;
    }
    
    public final String getSize() {
        return Integer.toString(size);
    }
    
}
