package com.ixtaro.fingerapi;

import com.ixtaro.izzixoemapi32.izzix32.Izzix32;

/**
 * Java wrapper around the native Izzix fingerprint API.
 */
public final class IxtaroFingerAPI {
    static {
        // The native methods below only resolve after this library loads; it runs once when the
        // class initializes, and a missing library fails class loading with UnsatisfiedLinkError.
        System.loadLibrary("DIG-IzzixOEMAPI32");
    }

    /**
     * Called by java class, Test function..
     */
    public String stringFromJNI() {
        return jni_stringFromJNI();
    }

    /**
     * Called by java class, Get version string of api
     */
    public String getVersion() {
        return jni_getVersion();
    }

    /**
     * Called by java class,  initialize the API.
     */
    public int initialize(Izzix32 mIzzix32) {
        return jni_initialize(mIzzix32);
    }

    /**
     * Called by java class, check the fingerprint image
     */
    public int checkImage_Lib(Izzix32 mIzzix32,byte[] img, int width, int height)
    {
        return jni_checkImage_Lib(mIzzix32,img, width, height);
    }

    /**
     * Called by java class, Get fingerprint's core position
     */
    public int getCoreLocation_Lib(Izzix32 mIzzix32, int nCoreX[], int nCoreY[], byte[] pFeatureVect)
    {
        // nCoreX and nCoreY are arrays so the native side can write the core position back into
        // their first element; callers must pass arrays of at least length one.
        return jni_GetCoreLocation_Lib(mIzzix32, nCoreX, nCoreY, pFeatureVect);
    }

    /**
     * Called by java class, make features from a raw fingerprint image.
     */
    public int extractFeature_Lib(Izzix32 mIzzix32, byte[] rawImage,
                                  int width, int height, byte[] pFeatureVect,
                                  int[] MPNum, int[] Score)
    {
        // pFeatureVect, MPNum and Score are output buffers filled natively; they must be allocated
        // by the caller before the call, since Java cannot return several values here.
        return jni_ExtractFeature_Lib(mIzzix32, rawImage,
                width, height, pFeatureVect,
                MPNum, Score);
    }

    /**
     * Called by java class, collect three extracted fingerprint features into one.
     */
    public int collectFeature_Lib(Izzix32 mIzzix32,byte[]  pFeatureVect1,
                                  byte[] pFeatureVect2,byte[] pFeatureVect3,
                                  byte[] pCollectVect,int[] MPNum)
    {
        // All three input vectors are meant to come from extractFeature_Lib on the same finger;
        // the merged result is written into pCollectVect.
        return jni_CollectFeature_Lib(mIzzix32,pFeatureVect1,pFeatureVect2,pFeatureVect3,pCollectVect,MPNum);
    }

    /**
     * Called by java class,  1:1 Comparison
     */
    public int matchFingerOneToOne_Lib(Izzix32 mIzzix32, byte[] pFeatureVect1,
                                       byte[] pFeatureVect2, int securitylevel,
                                       int[] pScore)
    {
        return jni_MatchFingerOneToOne_Lib(mIzzix32, pFeatureVect1, pFeatureVect2, securitylevel, pScore);
    }

    /**
     * Called by java class,1:N Comparison
     */
    public int matchFingerOneToN_Lib(Izzix32 mIzzix32, byte[] pFeatureVect,byte[] pDataBaseVects,
                                     int nDataBaseSize, int securitylevel)
    {
        // pDataBaseVects holds nDataBaseSize feature vectors packed back to back in one array, so
        // its length must match that count.
        return jni_MatchFingerOneToN_Lib(mIzzix32,pFeatureVect,pDataBaseVects,nDataBaseSize,securitylevel);
    }

    /**
     * Called by java class, Extract ISO Template from IxtaroTemplate
     */
    public int getISOFromIxtaro_Lib(Izzix32 mIzzix32,byte[] features, int fsize, byte[] pISO,  int[] pSize)
    {
        // fsize gives how many bytes of features are valid; the ISO length actually written comes
        // back in pSize[0].
        return jni_GetISOFromIxtaro_Lib(mIzzix32, features, fsize, pISO, pSize);
    }

    // Implemented in the native DIG-IzzixOEMAPI32 library.
    private native String jni_stringFromJNI();
    private native String jni_getVersion();
    private native int jni_initialize(Izzix32 mIzzix32);
    private native int jni_checkImage_Lib(Izzix32 mIzzix32,byte[] img, int width, int height);
    /**
     * The parameter names here need not match the wrapper's; JNI binds by method name and
     * signature only.
     */
    private native int jni_GetCoreLocation_Lib(Izzix32 mIzzix32, int nCoreX[], int nCorey[], byte[] pFeatureVect);
    private native int jni_ExtractFeature_Lib(Izzix32 mIzzix32, byte[] rawImage, int width, int height, byte[] pFeatureVect, int[] MPNum, int[] Score);
    private native int jni_CollectFeature_Lib(Izzix32 mIzzix32,byte[] pFeatureVect1, byte[] pFeatureVect2, byte[] pFeatureVect3, byte[] pCollectVect,int[] MPNum);
    private native int jni_MatchFingerOneToOne_Lib(Izzix32 mIzzix32,byte[] pFeatureVect1, byte[] pFeatureVect2,int securitylevel, int[] pScore);
    private native int jni_MatchFingerOneToN_Lib(Izzix32 mIzzix32,byte[] pFeatureVect,byte[] pDataBaseVects, int nDataBaseSize, int securitylevel);
    private native int jni_GetISOFromIxtaro_Lib(Izzix32 mIzzix32,byte[] features, int fsize, byte[] pISO, int[] pSize);
}
