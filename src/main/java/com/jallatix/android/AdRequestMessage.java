/*
 * Serializes an ad request into a binary POST body for the desvr server URL. Ints are written
 * little-endian as four bytes, a few values as their single low byte, and each string as a
 * four-byte length followed by its UTF-8 bytes. The order of writes is the wire format, so adding,
 * removing or reordering a write changes what the server reads. Any exception makes
 * createHttpRequest return null.
 */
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
    private static final byte[] intToBytes(int value)
    {
        // Each cast keeps only the low eight bits of the shifted value, e.g. 300 (0x12C) yields
        // {0x2C, 0x01, 0, 0}.
        byte[] bytes = new byte[4];
        bytes[0] = ((byte) value);
        bytes[1] = ((byte)(value >> 8));
        bytes[2] = ((byte)(value >> 16));
        bytes[3] = ((byte)(value >> 24));
        return bytes;
    }

    /**
     * Returns a new array in reverse order, e.g. {1,2,3} becomes {3,2,1}; used to turn the
     * big-endian channel bytes into little-endian.
     */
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

    /**
     * Reads AdSize, NetworkState, PublisherID and Keyword from params; AdSize supplies the width,
     * height and channel id.
     */
    public final HttpRequestBase createHttpRequest()
    {
        try
        {
            
            HttpPost post = new HttpPost(JallaTixConfigureModule.getInstance().getSVRUrl("desvr"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // Writing one byte of intToBytes(n) sends only its low byte, so such values must fit
            // in 0 to 255.
            out.write(intToBytes(10), 0, 1);
            out.write(intToBytes(JallaTixAdSize.getWidth(this.params.getInt("AdSize"))));
            out.write(intToBytes(JallaTixAdSize.getHeight(this.params.getInt("AdSize"))));

            byte[] b1 = EncodingUtils.getBytes(Build.MODEL,"UTF-8");
            // The prefix counts bytes, not characters, so a non-ASCII model name gets a prefix
            // larger than its length().
            out.write(intToBytes(b1.length));
            out.write(b1);

            byte[] b2 = EncodingUtils.getBytes(Build.VERSION.RELEASE,"UTF-8");
            out.write(intToBytes(b2.length));
            out.write(b2);
            
            out.write(intToBytes(this.params.getInt("NetworkState")),0,1);

            byte[] b3 = EncodingUtils.getBytes(this.params.getString("PublisherID"),"UTF-8");
            out.write(intToBytes(b3.length));
            out.write(b3);
            
            byte[] b4 = EncodingUtils.getBytes(JallaTixDeviceInfo.deviceID,"UTF-8");
            out.write(intToBytes(b4.length));
            out.write(b4);
            
            byte[] b5 = EncodingUtils.getBytes(this.params.getString("Keyword"),"UTF-8");
            out.write(intToBytes(b5.length));
            out.write(b5);
            
            out.write(intToBytes(1),0,1);

            byte[] b6 = EncodingUtils.getBytes("5.2.1","UTF-8");
            out.write(intToBytes(b6.length));
            out.write(b6);
            
            out.write(intToBytes(2));
            
            byte[] b7 = EncodingUtils.getBytes(JallaTixAppInfo.sPackageName,"UTF-8");
            out.write(intToBytes(b7.length));
            out.write(b7);
            
            out.write(intToBytes(1),0,1);
            
            byte[] b8 = EncodingUtils.getBytes(LocationTracker.getInstance().getLocation(),"UTF-8");
            out.write(intToBytes(b8.length));
            out.write(b8);
            
            out.write(intToBytes(3));
            
            byte[] b9 = EncodingUtils.getBytes(JallaTixAppInfo.sChannel,"UTF-8");
            out.write(intToBytes(b9.length));
            out.write(b9);
            
            final long channel=JallaTixAdSize.getChannelId(this.params.getInt("AdSize"));
            byte[] cb = new byte[8];
            
            // Packs the channel big-endian for reversal below, e.g. 258 (0x102) gives
            // {0,0,0,0,0,0,1,2} and is sent as {2,1,0,0,0,0,0,0}.
            cb[0] = (byte)(0xFF & (channel>>56));
            cb[1] = (byte)(0xFF & (channel>>48));
            cb[2] = (byte)(0xFF & (channel>>40));
            cb[3] = (byte)(0xFF & (channel>>32));
            cb[4] = (byte)(0xFF & (channel>>24));
            cb[5] = (byte)(0xFF & (channel>>16));
            cb[6] = (byte)(0xFF & (channel>> 8));
            cb[7] = (byte)(0xFF & channel);
            
            // the channel id is sent little-endian
            out.write(reverseBytes(cb));
            
            out.write(intToBytes(JallaTixEnviroment.getEnvironmentCode()),0,4);
            
            out.write(intToBytes(0),0,4);
            
            byte[] b10 = EncodingUtils.getBytes("json","UTF-8");
            out.write(intToBytes(b10.length));
            out.write(b10);

            out.write(intToBytes(3),0,4);
            out.write(intToBytes(1),0,4);

            byte[] b11 = EncodingUtils.getBytes(JallaTixDeviceInfo.imei,"UTF-8");
            out.write(intToBytes(b11.length));
            out.write(b11);

            byte[] b12 = EncodingUtils.getBytes("json_compact","UTF-8");
            out.write(intToBytes(b12.length));
            out.write(b12);

            post.setEntity(new ByteArrayEntity(out.toByteArray()));
            // Connection: close asks the server to drop the connection after this single exchange.
            post.setHeader("Connection", "close");
            out.close();
            
            return post;
            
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
