package com.jallatix.android;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EncodingUtils;

final class AdRequestMessage extends JallaTixReqMessage
{
    // little-endian encoding of an int
    private static final byte[] intToBytes(int paramInt)
    {
        byte[] arrayOfByte = new byte[4];
        arrayOfByte[0] = ((byte) paramInt);
        arrayOfByte[1] = ((byte)(paramInt >> 8));
        arrayOfByte[2] = ((byte)(paramInt >> 16));
        arrayOfByte[3] = ((byte)(paramInt >> 24));
        return arrayOfByte;
    }

    private static byte[] reverseBytes(byte[] byteInput) {
        byte[] byteOutput = new byte[byteInput.length];
        List<Byte> temp = new ArrayList<Byte>();
        for(int i = byteInput.length - 1; i >= 0; i--) {
            temp.add(Byte.valueOf(byteInput[i]));
        }
        for (int i = 0; i < temp.size(); i++) {
            byteOutput[i] = temp.get(i).byteValue();
        }
    
        return byteOutput;
    }

    public final HttpRequestBase createHttpRequest()
    {
        try
        {
            
            String str = JallaTixConfigureModule.getInstance().getSVRUrl("desvr");
            HttpPost localHttpPost1 = new HttpPost(str);
            ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();

            localByteArrayOutputStream.write(intToBytes(10), 0, 1);
            int i = JallaTixAdSize.getWidth(this.params.getInt("AdSize"));
            localByteArrayOutputStream.write(intToBytes(i));
            int j = JallaTixAdSize.getHeight(this.params.getInt("AdSize"));
            localByteArrayOutputStream.write(intToBytes(j));

            byte[] b1 = EncodingUtils.getBytes(Build.MODEL,"UTF-8");
            localByteArrayOutputStream.write(intToBytes(b1.length));
            localByteArrayOutputStream.write(b1);

            byte[] b2 = EncodingUtils.getBytes(Build.VERSION.RELEASE,"UTF-8");
            localByteArrayOutputStream.write(intToBytes(b2.length));
            localByteArrayOutputStream.write(b2);
            
            localByteArrayOutputStream.write(intToBytes(this.params.getInt("NetworkState")),0,1);

            byte[] b3 = EncodingUtils.getBytes(this.params.getString("PublisherID"),"UTF-8");
            localByteArrayOutputStream.write(intToBytes(b3.length));
            localByteArrayOutputStream.write(b3);
            
            byte[] b4 = EncodingUtils.getBytes(JallaTixDeviceInfo.deviceID,"UTF-8");
            localByteArrayOutputStream.write(intToBytes(b4.length));
            localByteArrayOutputStream.write(b4);
            
            byte[] b5 = EncodingUtils.getBytes(this.params.getString("Keyword"),"UTF-8");
            localByteArrayOutputStream.write(intToBytes(b5.length));
            localByteArrayOutputStream.write(b5);
            
            localByteArrayOutputStream.write(intToBytes(1),0,1);

            byte[] b6 = EncodingUtils.getBytes("5.2.1","UTF-8");
            localByteArrayOutputStream.write(intToBytes(b6.length));
            localByteArrayOutputStream.write(b6);
            
            localByteArrayOutputStream.write(intToBytes(2));
            
            byte[] b7 = EncodingUtils.getBytes(JallaTixAppInfo.sPackageName,"UTF-8");
            localByteArrayOutputStream.write(intToBytes(b7.length));
            localByteArrayOutputStream.write(b7);
            
            localByteArrayOutputStream.write(intToBytes(1),0,1);
            
            byte[] b8 = EncodingUtils.getBytes(LocationTracker.getInstance().getLocation(),"UTF-8");
            localByteArrayOutputStream.write(intToBytes(b8.length));
            localByteArrayOutputStream.write(b8);
            
            localByteArrayOutputStream.write(intToBytes(3));
            
            byte[] b9 = EncodingUtils.getBytes(JallaTixAppInfo.sChannel,"UTF-8");
            localByteArrayOutputStream.write(intToBytes(b9.length));
            localByteArrayOutputStream.write(b9);
            
            final long channel=JallaTixAdSize.getChannelId(this.params.getInt("AdSize"));
            byte[] cb = new byte[8];
            
            cb[0] = (byte)(0xFF & (channel>>56));
            cb[1] = (byte)(0xFF & (channel>>48));
            cb[2] = (byte)(0xFF & (channel>>40));
            cb[3] = (byte)(0xFF & (channel>>32));
            cb[4] = (byte)(0xFF & (channel>>24));
            cb[5] = (byte)(0xFF & (channel>>16));
            cb[6] = (byte)(0xFF & (channel>> 8));
            cb[7] = (byte)(0xFF & channel);
            
            // the channel id is sent little-endian
            localByteArrayOutputStream.write(reverseBytes(cb));
            
            localByteArrayOutputStream.write(intToBytes(JallaTixEnviroment.getEnvironmentCode()),0,4);
            
            localByteArrayOutputStream.write(intToBytes(0),0,4);
            
            byte[] b10 = EncodingUtils.getBytes("json","UTF-8");
            localByteArrayOutputStream.write(intToBytes(b10.length));
            localByteArrayOutputStream.write(b10);

            localByteArrayOutputStream.write(intToBytes(3),0,4);
            localByteArrayOutputStream.write(intToBytes(1),0,4);

            byte[] b11 = EncodingUtils.getBytes(JallaTixDeviceInfo.imei,"UTF-8");
            localByteArrayOutputStream.write(intToBytes(b11.length));
            localByteArrayOutputStream.write(b11);

            byte[] b12 = EncodingUtils.getBytes("json_compact","UTF-8");
            localByteArrayOutputStream.write(intToBytes(b12.length));
            localByteArrayOutputStream.write(b12);

            byte[] body = localByteArrayOutputStream.toByteArray();
            
            ByteArrayEntity entity = new ByteArrayEntity(body);
            localHttpPost1.setEntity(entity);
            localHttpPost1.setHeader("Connection", "close");
            localByteArrayOutputStream.close();
            
            return localHttpPost1;
            
        }
        catch (IOException ioe)
        {
            return null;
        }
        catch (Exception e)
        {
        }
        return null;
    }
}
