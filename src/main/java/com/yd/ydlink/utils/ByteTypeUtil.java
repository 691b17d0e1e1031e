/*
 * Converts between long or int values and little-endian byte arrays, joins two byte arrays, and
 * left-pads strings with zeros. The to-bytes and from-bytes pairs are inverses for arrays of
 * exactly Long.BYTES or Integer.BYTES length.
 */
package com.yd.ydlink.utils;

public class ByteTypeUtil {

    /**
     *   long>=======>bytes[] 
     *  
     */  
    public static byte[] longToBytes (long num) {  
        byte[] bytes=new byte[Long.BYTES];  
        for(int i=0;i<bytes.length;i++){  
            // Byte i holds bits i*8 to i*8+7, so the least significant byte comes first. For
            // example, 0x01020304 as an int becomes {04, 03, 02, 01}.
            bytes[i]= (byte)(num>>(i*8));  
        }  
        return bytes;  
    }  
     
    /**  
     *  bytes[] ========>long
     *   
     */  
    public static long bytesToLong(byte[] bytes){  
        // A null array or one of the wrong length, such as a 3-byte array, raises
        // NullPointerException rather than being padded.
        if(bytes==null||bytes.length!=Long.BYTES){  
            throw new NullPointerException("非法集合或集合为空！");  
        }  
          
        long num=0;  
        // Walking from the last index and shifting left puts the last byte on top, which undoes
        // the little-endian order. The & 0xff stops a negative byte from filling the upper bits
        // with ones.
        for(int i=(bytes.length-1);i>=0;i--){  
            num<<=8;  
            num=num|(bytes[i]&0xff);  
        }  
        return num;  
    }

    /**
     * int>=======>bytes[]
     *
     */
    public static byte[] integerToBytes (int num) {
        byte[] bytes=new byte[Integer.BYTES];
        for(int i=0;i<bytes.length;i++){
            bytes[i]= (byte)(num>>(i*8));
        }
        return bytes;
    }

    /**
     *  bytes[] ========>int
     *
     */
    public static int bytesToInteger(byte[] bytes){
        if(bytes==null||bytes.length!=Integer.BYTES){
            throw new NullPointerException("非法集合或集合为空！");
        }

        int num=0;
        for(int i=(bytes.length-1);i>=0;i--){
            num<<=8;
            num=num|(bytes[i]&0xff);
        }
        return num;
    }
    
    public static byte[] byteMerger(byte[] bt1, byte[] bt2){  
        byte[] bt3 = new byte[bt1.length+bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    public static  String addZeroForLeft(String strs,int len){
        int strLen = strs.length();
        if(len > strLen){
            // Builds a run of zeros of the missing width, so ("7", 3) gives "00" + "7" = "007".
            // Strings already at or over len come back unchanged, not truncated.
            String result = String.format("%0"+(len - strLen)+"d", 0);
            strs = result + strs ;
        }
        return strs;
    }
}
