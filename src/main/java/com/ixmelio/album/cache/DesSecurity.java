/*
 * Implements Security with the JCA "DES" cipher under one key held in the object. setKey builds
 * that key through a DESKeySpec and SecretKeyFactory and must run before encrypt or decrypt. Each
 * of those calls creates a new cipher and processes the given slice in one doFinal. Failures are
 * printed and yield null rather than an exception. The static helpers wrap the set-key-then-run
 * sequence for one-off use.
 */
package com.ixmelio.album.cache;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesSecurity implements Security{
	private Key  key;
	
	/**
	 * Key bytes come from the platform default charset.
	 */
	public void setKey(String strKey) 
      {
            setKey(strKey.getBytes());
      }
	public void setKey(  byte[]  baKey  )  
    {    
               DESKeySpec  desKey  =  null;    
               try  {    
                       // DESKeySpec takes the first 8 bytes of the array and throws if fewer are
                       // given, in which case key keeps its earlier value.
                       desKey  =  new  DESKeySpec(baKey);    
                                                      //  create  a  DESKeySpec  object  using  the  provided  key    
                       SecretKeyFactory  keyFactory  =  SecretKeyFactory.getInstance(  "DES"  );    
                                                      //  initialize  an  instance  of  a  SecretKeyFactory    
                       SecretKey  securekey  =  keyFactory.generateSecret(desKey);  
                                                      //  construct  a  SecretKey  using  the  provided  key    
                       this.key  =  securekey;  

               }  catch  (Exception  e)  {    
                  e.printStackTrace();    
               }  
    }
	@Override
	public byte[] encrypt(byte[] src,int offset,int length) {
		try{
            byte[]  result = null;
            // With the bare algorithm name the provider's default mode and padding apply, so
            // output can be longer than input; with the common PKCS5 padding, for example, 128
            // bytes become 136.
            try  {    
                                                                   //  get  a  DES  cipher  
                    Cipher  cipher  =  Cipher.getInstance(  "DES"  );    
                                                                   //  initialize  the  cipher  
                    cipher.init(Cipher.ENCRYPT_MODE,  key  );    
                                                                   //  encrypt  the  data    
                    result  =  cipher.doFinal(src,offset,length);    
            }  catch  (Exception  e)  {    
                    e.printStackTrace();    
            }    
            // Null when the key was never set or the cipher threw.
            return  result;  
    }finally{
	   
    }	
	}
	
	@Override
	public byte[] decrypt(byte[] src,int offset,int length) {
		try{
            byte[]  result = null;  
            try  {    
                    try  {    
                                                                   //  get  a  DES  cipher  
                            Cipher  cipher  =  Cipher.getInstance(  "DES"  );    
                                                                   //  initialize  the  cipher    
                            cipher.init(Cipher.DECRYPT_MODE,  key  );    
                                                                   //  decrypt  the  data    
                            result  =  cipher.doFinal(src,offset,length  );    

                    }  finally  {    

                    }    

            }  catch  (Exception  e)  {    
                    e.printStackTrace();    
            }    
            // Null whenever doFinal throws, for example on a failed padding check.
            return  result;   
       }finally{
    	   
       }
	}
	
	/**
	 * Builds a fresh instance for each call, so no key is kept between calls.
	 */
	public static byte[] doEncrypt(byte[] baKey,byte[] bInput,int offset,int length){
		DesSecurity de=new DesSecurity();
		de.setKey(baKey);
		return de.encrypt(bInput,offset,length);
	}
	public static byte[] doDecrypt(byte[] baKey,byte[] bInput,int offset,int length){
		DesSecurity de=new DesSecurity();
		de.setKey(baKey);
		return de.decrypt(bInput,offset,length);
	}


}
