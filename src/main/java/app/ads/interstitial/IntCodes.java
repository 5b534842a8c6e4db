/*
 * Holds one empty int array constant and no behaviour.
 */
package app.ads.interstitial;

public class IntCodes {

    public static final  int []  emptyCodes =  new int[]{
    };

}
