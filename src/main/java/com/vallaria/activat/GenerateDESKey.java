/*
 * Protects an activation code on external storage with two layers: a triple-DES key encrypts the
 * code, and an RSA key pair encrypts the serialized triple-DES key. Every key, input and result is
 * a file in the yoyo folder, and the methods share no state beyond that folder path, passing data
 * only through fixed file names. To encrypt, generateDESKey and genKey run first, then
 * encryptDESede, then rSAEncryptDESEnctyption, which also removes the plain activate.txt. To
 * recover the code, rSADecryptionDESEncryption must run before decryptDESede, which writes
 * activate.txt again.
 */
package com.vallaria.activat;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class GenerateDESKey {
	private static File sdDire = Environment.getExternalStorageDirectory();
	/**
	 * Every file this class reads or writes lives in this folder; two methods rebuild the same
	 * folder from the canonical path instead of this field.
	 */
	private static String path=sdDire.getPath()+"/yoyo";
    public static void generateDESKey() {
        KeyGenerator kg;
        try {
            kg = KeyGenerator.getInstance("DESede");
            // 168 bits is the full triple-DES key length; the key is later stored as a serialized
            // Java object, not as raw key bytes.
            kg.init(168);
            SecretKey k = kg.generateKey();// 生成秘密密钥 
            File dir=new File(path);
          boolean pass=  dir.mkdir();

                    // mkdir returns false when the folder already exists or cannot be created, and
                    // only then is key.dat written; a call that creates the folder writes no key.
                    if(pass==false){
                    File file = new File(dir, "key.dat");// 秘密密钥存放
                    FileOutputStream out = new FileOutputStream(file);// 创建对象输出流，用于输出秘密密钥
                    ObjectOutputStream OOS = new ObjectOutputStream(out);
                    // Because the key is stored as an object, readers must use ObjectInputStream
                    // and cast to Key, as encryptDESede does.
                    OOS.writeObject(k);// 输出秘密密钥
                    out.close();
                    OOS.close();}
        } catch (Exception ex) {
            // Any failure is only logged, so callers get no signal that key.dat was not produced.
            Logger.getLogger(GenerateDESKey.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    public static void genKey(){
    	try {
			KeyPairGenerator KPG = KeyPairGenerator.getInstance("RSA");
			// A 1024-bit modulus fixes the RSA block sizes that the chunked loops in the two RSA
			// methods split and join.
			KPG.initialize(1024);
			KeyPair KP = KPG.genKeyPair();
			PublicKey pbKey = KP.getPublic();
			PrivateKey prKey = KP.getPrivate();
		
			// The folder is not created here, so it must already exist; otherwise the stream
			// constructor throws and the exception is printed.
			File file = new File(path, "RSAPublic.dat");
			FileOutputStream out = new FileOutputStream(file);
			ObjectOutputStream fileOut = new ObjectOutputStream(out);
			fileOut.writeObject(pbKey);
			
			File file1 = new File(path, "RSAPrivate.dat");
			FileOutputStream outPrivate = new FileOutputStream(file1);
			ObjectOutputStream privateOut = new ObjectOutputStream(outPrivate);
			privateOut.writeObject(prKey);
    	}catch(Exception ex){
    		ex.printStackTrace();;
    	}
    }
	/*
	 * 3DES关键代码
	 */
public static void encryptDESede(String content){
		// content is written to activate.txt as UTF-8 and read back, so the encrypted bytes are
		// exactly those UTF-8 bytes; key.dat must already exist or nothing is encrypted.
		try{
		    //将激活码存入文件
			File activateFile=new File(sdDire.getCanonicalPath()+"/yoyo/activate.txt");
			activateFile.createNewFile();
		    writeTxtFile(content,activateFile);
			//获取激活码数据
			File data=new File(path,"activate.txt");
	    	FileInputStream dataInput=new FileInputStream(data);
	    	// The file length from available() sizes the buffer, and one read is expected to fill
	    	// it.
	    	byte[]dataInputByte=new byte[dataInput.available()];
	    	dataInput.read(dataInputByte);
	    	//获取秘钥数据
	    	File keyFile=new File(path, "key.dat"); 
			FileInputStream fileInput = new FileInputStream(keyFile); 
			ObjectInputStream OIS = new ObjectInputStream(fileInput); 
			Key key = (Key) OIS.readObject();
			//加密
			Cipher cp = Cipher.getInstance("DESede"); 
			cp.init(Cipher.ENCRYPT_MODE, key);
			byte[] encryptByte=cp.doFinal(dataInputByte); // 正式执行加密操作   
			FileOutputStream out = new FileOutputStream(new File(path,"DESEncrypt_data.txt")); 
			out.write(encryptByte); 
			dataInput.close(); 
			OIS.close(); 
			out.close(); 
						
			}catch(Exception ex){
				ex.printStackTrace();;
			}
}
/*
 * 使用RSA加密3DES秘钥
 */
	public static void rSAEncryptDESEnctyption(){
	// Declared outside the try so the finally block can close the public-key stream on every path.
	FileInputStream keyFIS=null;
		try{
			File file=new File(path, "RSAPublic.dat");
			keyFIS=new FileInputStream(file);
        	ObjectInputStream OIS = new ObjectInputStream(keyFIS); 
        	Key key = (Key) OIS.readObject();
        	Cipher cp = Cipher.getInstance("RSA",new BouncyCastleProvider()); 
        	cp.init(Cipher.ENCRYPT_MODE, key);
        	
        	File file1=new File(path, "key.dat");
        	// The encrypted input is the raw serialized key object from key.dat, which decryption
        	// must reproduce byte for byte for ObjectInputStream to read it back.
        	FileInputStream dataFIS=new FileInputStream(file1);
        	int size=dataFIS.available();
        	byte[] encryptByte=new byte[size];
        	dataFIS.read(encryptByte);
        	File file2=new File(path, "Enc_RAS.dat");
           if(file2.exists()){
        	   file2.delete();
           }
            FileOutputStream FOS = new FileOutputStream(file2);  	
          
        	int blockSize = cp.getBlockSize();//获得加密块大小，如：加密前数据为128个byte，而key_size=1024   
        	// 加密块大小为127  byte,加密后为128个byte;因此共有2个加密块，第一个127  
        	// byte第二个为1个byte  
        	int outputBlockSize = cp.getOutputSize(encryptByte.length); // 获得加密块加密后块大小     	        	       	
        	// Worked example: if key.dat holds 300 bytes and blockSize is 127, 300 % 127 is 46, so
        	// blocksNum is 2 + 1 = 3 and the chunks are 127, 127 and 46 bytes.
        	int blocksNum=0;
        	if(encryptByte.length%blockSize==0){
        	   blocksNum=encryptByte.length/blockSize;
        	}
        	else{
        	  blocksNum=encryptByte.length/blockSize+1;
        	}	   
         	// Each chunk lands in a fixed slot of outputBlockSize bytes, so the result length is
         	// blocksNum times outputBlockSize however short the last chunk is.
         	byte[] cipherData = new byte[blocksNum * outputBlockSize];
        	int i=0;
        	while (i<blocksNum) {
        	// A final chunk exactly blockSize long goes to the else branch, which encrypts the
        	// same length, so both branches agree on it.
        	if ((encryptByte.length - i * blockSize) > blockSize){
        	cp.doFinal(encryptByte, i * blockSize, blockSize, cipherData,  
        	i * outputBlockSize);    
        	}else{
        	cp.doFinal(encryptByte, i * blockSize, encryptByte.length  
        	- i * blockSize, cipherData, i * outputBlockSize);
        	}       	
        	i++;
        	}
        	FOS.write(cipherData); 
        	FOS.close();
            //加密完删除sd卡上的激活码文件
            File delfile=new 	File(sdDire.getCanonicalPath()+"/yoyo/activate.txt") ;
            if(delfile.isFile()&&delfile.exists()){
            	delfile.delete();
            } 	
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try {
				if(keyFIS!=null){
				keyFIS.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	} 
	
	/**
	 * Returns null when the private key or Enc_RAS.dat is missing, otherwise writes the recovered
	 * key.dat bytes to Dec_RAS.dat for decryptDESede.
	 */
	public static String rSADecryptionDESEncryption(){
		FileInputStream keyFIS=null;
		try{
			File file=new File(path, "RSAPrivate.dat");
			if(!file.exists()){
				return null;
			}
			keyFIS=new FileInputStream(file);
        	ObjectInputStream OIS = new ObjectInputStream(keyFIS); 
        	Key key = (Key) OIS.readObject();
        	Cipher cp = Cipher.getInstance("RSA",new BouncyCastleProvider()); 
        	cp.init(Cipher.DECRYPT_MODE, key);
        	File file1=new File(path, "Enc_RAS.dat");
        	if(!file1.exists()){
        	    return null;
        	}
        	else{
        	 FileInputStream dataFIS=new FileInputStream(file1);
        	 int size=dataFIS.available();
        	 byte[] encryptByte=new byte[size];
       	     dataFIS.read(encryptByte);
       	     File file2=new File(path, "Dec_RAS.dat");
             FileOutputStream FOS = new FileOutputStream(file2); 	     	
        	 // In decrypt mode the block size is the ciphertext slot width, so each slot written
        	 // during encryption is decrypted separately and the outputs appended in order.
        	 int blockSize = cp.getBlockSize();//获得解密块大小，如：加密前数据为128个byte，而key_size=1024   		   	        		   		
        	 int i=0;        	
        	 // With three 128-byte slots this decrypts offsets 0, 128 and 256, then stops at 384.
        	 while ((encryptByte.length - i * blockSize) > 0) {
        	 FOS.write(cp.doFinal(encryptByte, i * blockSize, blockSize));
        	 i++;
        	}
        	FOS.close();
        	return "success";
        	}
		}catch(Exception ex){
			Log.i("sd", "rSex   "+ex);
			ex.printStackTrace();
		}finally{
			try {
				if(keyFIS!=null){
				keyFIS.close();
				}
			} catch (IOException e) {
				Log.i("sd", "rSioex   "+e);
				e.printStackTrace();
			}
		} 
		// A caught exception is logged and falls through to here, so a failure after both files
		// were found also returns "success".
		return "success";
	}
	/**
	 * Needs Dec_RAS.dat from rSADecryptionDESEncryption; returns null when DESEncrypt_data.txt is
	 * missing or on any exception, and "success" once activate.txt holds the decrypted bytes.
	 */
	public static String decryptDESede(){
		FileInputStream fInput=null;
		try{
			//获取加密的激活码
			File f=new File(path, "DESEncrypt_data.txt");
			if(!f.exists()){
				return null;
			}
			fInput=new FileInputStream(f);
			byte[] encryptDataByte=new byte[fInput.available()];
			fInput.read(encryptDataByte);
			//获取秘钥
		    File des=new File(path, "Dec_RAS.dat");
		    FileInputStream fileDes = new FileInputStream(des);
			ObjectInputStream OIS = new ObjectInputStream(fileDes); 
			Key key = (Key) OIS.readObject();
			Cipher cp  = Cipher.getInstance("DESede"); 
			cp.init(Cipher.DECRYPT_MODE, key); 
			byte[] ptext = cp.doFinal(encryptDataByte); // 用密钥解密文件的内容  
			File activate=	new File(path, "activate.txt");
			FileOutputStream out = new FileOutputStream(activate); 
			out.write(ptext);
			out.close();
			fileDes.close();
			OIS.close();
			return "success";
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(fInput!=null){
				try {
					fInput.close();
				} catch (IOException e) {
					e.printStackTrace();
					// A return in finally replaces a pending "success", so a failure closing the
					// input also yields null.
					return null;
				}
			}
		} 
		return null;
	}
	
	 /**
	  * Overwrites the file with the UTF-8 bytes of content and returns true, or false if opening
	  * or writing threw.
	  */
	 public static boolean writeTxtFile(String content,File fileName) throws Exception{   
	        RandomAccessFile mm=null;  
	        boolean flag=false;   
	        FileOutputStream o=null;   
	        try {  
	            o = new FileOutputStream(fileName);   
	            o.write(content.getBytes("UTF8"));   
	            o.close();  
	            flag=true;  
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        } finally{  
	            if(mm!=null){  
	                mm.close();  
	            }  
	        }  
	        return flag;  
	        }  
}
