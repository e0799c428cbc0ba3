/*
 * Builds binary ad-request packets, decodes the server's binary replies, and also acts as the
 * JsBridge that lets a BannerWebView save contacts, calendar events and reminders. The two compose
 * methods write a two-byte length placeholder, a fixed header and tagged fields, taking some
 * values from the static state in AdConfig, AdDisplay and AdStorage. Once everything is written,
 * they patch the placeholder with the body length. The three parsers share one scheme: a one-byte
 * reply is a server error code, a reply shorter than seven bytes is a transfer error, and a longer
 * one is walked with a cursor over fixed fields and optional tag-led blocks. Multi-byte numbers
 * are built and read with the little-endian helpers at the top of the class.
 */
package com.elrivo.adwoad;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Its only instance state is the web view that the bridge methods act on; the codec methods are
 * static and need no instance.
 */
class AdwoProtocol implements JsBridge {

	// Two bytes, least significant first
	static short makeShort(byte lowByte, byte highByte) {
		// Masking the high byte with 65280 and the low byte with 255 removes each byte's sign
		// extension before they are combined; lo=0x34, hi=0x12 gives 0x1234 = 4660. A high byte of
		// 0x80 or more gives a negative short, e.g. hi=0x80, lo=0 yields -32768, which the parsers
		// then meet as a negative length.
		return (short) ((highByte << 8 & 65280) | (lowByte & 255));
	}


	/**
	 * Reads four bytes from begin, least significant first, as the inverse of intToByteArray;
	 * bytes {2, 1, 0, 0} give 258. The masks keep the four parts from overlapping, so adding them
	 * equals OR-ing them. begin + 3 must be a valid index or ArrayIndexOutOfBoundsException is
	 * thrown.
	 */
	static int byteArrayToInt(byte a[], int begin) {
		return (a[begin + 3] << 24 & 0xff000000) + (a[begin + 2] << 16 & 0xff0000) + (a[begin + 1] << 8 & 65280)
				+ (a[begin] & 255);
	}

	/**
	 * Splits a short into low byte then high byte, the order makeShort reads back; 300 (0x012C)
	 * becomes {0x2C, 0x01}.
	 */
	static byte[] toByteArray(short shortData) {
		byte returnByte[] = new byte[2];
		returnByte[0] = (byte) (shortData & 255);
		returnByte[1] = (byte) ((shortData & 65280) >> 8);
		return returnByte;
	}

	static byte[] doubleToByteArray(double doubleData) {
		// Takes the IEEE 754 bit pattern and stores it least significant byte first, so 1.0, whose
		// bits are 0x3FF0000000000000, comes out as six zero bytes followed by 0xF0 and 0x3F.
		long intBits = Double.doubleToLongBits(doubleData);
		byte b[] = new byte[8];
		b[7] = (byte) ((intBits >> 56) & 255L);
		b[6] = (byte) ((intBits >> 48) & 255L);
		b[5] = (byte) ((intBits >> 40) & 255L);
		b[4] = (byte) ((intBits >> 32) & 255L);
		b[3] = (byte) ((intBits >> 24) & 255L);
		b[2] = (byte) ((intBits >> 16) & 255L);
		b[1] = (byte) ((intBits >> 8) & 255L);
		b[0] = (byte) (intBits & 255L);
		return b;
	}

	static byte[] intToByteArray(int value) {
		// The byte casts keep only each 8-bit slice, low slice first, so 258 becomes {2, 1, 0, 0}
		// and -1 becomes four 0xFF bytes.
		return (new byte[] { (byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24) });
	}

	

	/**
	 * Serializes one ad request in a fixed field order; most optional fields are a tag byte, a
	 * length and the data, or the tag and a single zero byte when the value is null. adId, the
	 * three maps (with Integer keys and values) and AdConfig.adSpaceIds must be non-null, because
	 * only IOException is caught here and a NullPointerException or ClassCastException reaches the
	 * caller.
	 */
	static byte[] reqCompose(byte msgType, byte osType, byte localeType, byte userType, byte apiProtocolVersion, boolean isTestMode,
			byte[] adId, String ua, byte[] deviceID,
			byte connectionType, byte[] ipAddr, short screenWidth, short screenHeight, 
			short mcc, short mnc, String cellId, double density, byte[] lc, byte[] ac, byte[] longitude, byte[] latitude, 
			byte phoneType, byte sdkVersion, boolean ifSendLocation, double doubleLatitude, double doubleLongitude,
			String packageName, HashMap adSpaceMap, HashMap adWidthMap, HashMap adHeightMap) {
		
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		try {
			// room for the packet size
			byte[] packSize = new byte[2];
			// The two zero bytes hold the place of the length prefix, which is overwritten at the
			// end with the count of bytes that follow it.
			outputStream.write(packSize);
			outputStream.write(msgType);
			
			outputStream.write(osType);
			outputStream.write(userType);
			outputStream.write(localeType);
			outputStream.write(AdConfig.headerFlag);
			outputStream.write(apiProtocolVersion);

			// The test-mode flag is one byte, 1 or 0, with no tag.
			if (isTestMode) {
				outputStream.write((byte) 1);
			} else {
				outputStream.write((byte) 0);
			}
			
			// ad id
            outputStream.write(adId);
			
			// displayType
			outputStream.write(AdDisplay.displayType);

			// 平台Id
			outputStream.write(AdConfig.platformId);

			// user-agent
			outputStream.write(69);
			// The user agent is encoded twice, once for the length and once for the data, using
			// the platform default charset, whereas the package name, cell id and app key are
			// encoded as UTF-8 explicitly.
			if (ua != null) {
				// The cast keeps only the low 8 bits, so a one-byte length matches the data only
				// up to 255 bytes; a 300-byte agent would be announced as 44.
				outputStream.write((byte) ua.getBytes().length);
				outputStream.write(ua.getBytes());
			} else {
				outputStream.write((byte) 0);
			}
			
			// device id
			outputStream.write(73);
			// Null and an empty array both produce a single zero length byte, so the receiver
			// cannot tell them apart.
			if (deviceID != null) {
				outputStream.write((byte) deviceID.length);
				outputStream.write(deviceID);
			} else {
				outputStream.write((byte) 0);
			}

			// connectionType
			outputStream.write(connectionType);

			// package name
			outputStream.write(82);
		    if (packageName != null) {
                  // getBytes("UTF-8") is declared to throw UnsupportedEncodingException, an
                  // IOException, which the one try block around the whole body handles.
                  byte[] bytes = packageName.getBytes("UTF-8");
                  outputStream.write((byte)bytes.length);
                  outputStream.write(bytes);
              } else {
                  outputStream.write(0);
              }	

			// ip
			outputStream.write(87);
			// Same tag, one-byte length and data pattern as the device id.
			if (ipAddr != null) {
				outputStream.write((byte) ipAddr.length);
				outputStream.write(ipAddr);
			} else {
				outputStream.write((byte) 0);
			}
			
			// screen size, density, mcc and mnc
			outputStream.write(81);
			
			// This block has no length byte: after its tag come exactly 16 bytes, namely width and
			// height at 2 bytes each, the 8-byte density, and mcc and mnc at 2 bytes each, all
			// little-endian.
			outputStream.write(toByteArray(screenWidth));
			outputStream.write(toByteArray(screenHeight));			
			outputStream.write(doubleToByteArray(density));
		
			outputStream.write(toByteArray(mcc));
			outputStream.write(toByteArray(mnc));			
			
			//cell id
			outputStream.write(75);
            // Unlike the other strings, the cell id carries a two-byte length, low first. A null
            // id writes one zero byte after the tag, while an empty string writes two, so the
            // field width differs between those cases.
            if (cellId != null) {
	                  byte[] bytes = cellId.getBytes("UTF-8");
	                  outputStream.write(toByteArray((short)bytes.length));
	                  outputStream.write(bytes);
	              } else {
	                  outputStream.write(0);
	              }
		
			// The lc, ac, longitude and latitude arrays each get their own tag and a one-byte
			// length, with a single zero byte when null.
			outputStream.write(77);
			if (lc != null) {
				outputStream.write((byte) lc.length);
				outputStream.write(lc);
			} else {
				outputStream.write((byte) 0);
			}
			outputStream.write(65);
			if (ac != null) {
				outputStream.write((byte) ac.length);
				outputStream.write(ac);
			} else {
				outputStream.write((byte) 0);
			}
			
			outputStream.write(80);
			if (longitude != null) {
				outputStream.write((byte) longitude.length);
				outputStream.write(longitude);
			} else {
				outputStream.write((byte) 0);
			}
			outputStream.write(67);
			if (latitude != null) {
				outputStream.write((byte) latitude.length);
				outputStream.write(latitude);
			} else {
				outputStream.write((byte) 0);
			}
			
			// phone type
			outputStream.write((byte) phoneType);
		
			// appKey
			outputStream.write(86);
			// The app key is read from AdConfig rather than passed in, so it has to be set before
			// composing for the key to be sent.
			if (AdConfig.appKey != null) {
				byte[] bytes = AdConfig.appKey.getBytes("UTF-8");
				outputStream.write((byte) bytes.length);
				outputStream.write(bytes);
			} else {
				outputStream.write((byte) 0);
			}
			

			// sdkVer
			outputStream.write(sdkVersion);

			// location
			outputStream.write(76);
			// 16 is the byte count of the two 8-byte doubles that follow, latitude first. When
			// location is off only a zero length is written, while the separate latitude and
			// longitude arrays above are sent either way.
			if (ifSendLocation) {
				outputStream.write((byte) 16);
				outputStream.write(doubleToByteArray(doubleLatitude));
				outputStream.write(doubleToByteArray(doubleLongitude));
			} else {
				outputStream.write((byte) 0);
			}

			// adWidth
			outputStream.write(66);
			// Each map is a tag, a four-byte entry count and then a four-byte key and four-byte
			// value per entry, so a map with 2 entries adds 1 + 4 + 2 * 8 = 21 bytes; entries
			// follow the HashMap's iteration order.
			outputStream.write(intToByteArray(adWidthMap.size()));
			for (Map.Entry entry : (Set<Map.Entry>) adWidthMap.entrySet()) {
				int key = ((Integer) entry.getKey()).intValue();
				int val = ((Integer) entry.getValue()).intValue();
				outputStream.write(intToByteArray(key));
				outputStream.write(intToByteArray(val));
			}
			// adHeight
			outputStream.write(69);
			// The height map reuses tag 69, which also precedes the user agent, so only its
			// position in the packet sets it apart.
			outputStream.write(intToByteArray(adHeightMap.size()));
			for (Map.Entry entry : (Set<Map.Entry>) adHeightMap.entrySet()) {
				int key = ((Integer) entry.getKey()).intValue();
				int val = ((Integer) entry.getValue()).intValue();
				outputStream.write(intToByteArray(key));
				outputStream.write(intToByteArray(val));
			}
			// adSpace
			outputStream.write((byte) 68);
			// The space map uses the same count-then-pairs layout as the width and height maps.
			outputStream.write(intToByteArray(adSpaceMap.size()));
			for (Map.Entry entry : (Set<Map.Entry>) adSpaceMap.entrySet()) {
				int key = ((Integer) entry.getKey()).intValue();
				int val = ((Integer) entry.getValue()).intValue();
				outputStream.write(intToByteArray(key));
				outputStream.write(intToByteArray(val));
			}
			// adSpaceId
			outputStream.write((byte) 90);
			// Unlike the maps, the id list has a two-byte count followed by four bytes per id; the
			// cast to short keeps the count exact only below 32768 ids.
			short adSpaceNum = (short) AdConfig.adSpaceIds.length;
			outputStream.write(toByteArray(adSpaceNum));
			for (short sp = 0; sp < adSpaceNum; sp++)
				outputStream.write(intToByteArray(AdConfig.adSpaceIds[sp]));

			// The session id closes the packet as four bytes with no tag.
			outputStream.write(intToByteArray(AdStorage.sessionId));
			
		} catch (IOException e) {
			// After an IOException the bytes written so far are still sized and returned, so a
			// failure gives a shortened packet, not an exception.
			e.printStackTrace();
		}

		byte[] res = outputStream.toByteArray();
		// The length excludes the two prefix bytes: a 120-byte packet gets 118, written as {118,
		// 0}. A packet longer than 32769 bytes would not fit in the short.
		short resLen = (short) (res.length - 2);
		byte[] packetSize = toByteArray(resLen);
		// Patching only works because the placeholder was written first; toByteArray returns a
		// copy, so this edits the returned array, not the stream.
		res[1] = packetSize[1];
		res[0] = packetSize[0];

		return res;
	}

	/**
	 * Produces exactly the packet of reqCompose and then appends three fields, so a layout change
	 * in either method has to be repeated in the other to keep the shared prefix identical.
	 */
	static byte[] reqFSCompose(byte msgType, byte osType, byte localeType, byte userType, byte apiProtocolVersion, boolean isTestMode,
			byte[] adId, String ua, byte[] deviceID,
			byte connectionType, byte[] ipAddr, short screenWidth, short screenHeight, 
			short mcc, short mnc, String cellId, double density, byte[] lc, byte[] ac, byte[] longitude, byte[] latitude, 
			byte phoneType, byte sdkVersion, boolean ifSendLocation, double doubleLatitude, double doubleLongitude,
			String packageName, HashMap adSpaceMap, HashMap adWidthMap, HashMap adHeightMap, int extraValue) {
		
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		try {
			// room for the packet size
			byte[] packSize = new byte[2];
			// Placeholder for the length prefix, patched at the end the same way as in reqCompose.
			outputStream.write(packSize);
			outputStream.write(msgType);
			
			outputStream.write(osType);
			outputStream.write(userType);
			outputStream.write(localeType);
			outputStream.write(AdConfig.headerFlag);
			outputStream.write(apiProtocolVersion);

			// From here to the session id the bytes match reqCompose field for field.
			if (isTestMode) {
				outputStream.write((byte) 1);
			} else {
				outputStream.write((byte) 0);
			}
			
			// ad id
            outputStream.write(adId);
			
			// displayType
			outputStream.write(AdDisplay.displayType);

			// 平台Id
			outputStream.write(AdConfig.platformId);

			// user-agent
			outputStream.write(69);
			// The one-byte length of the user agent has the same 255-byte limit as in reqCompose.
			if (ua != null) {
				outputStream.write((byte) ua.getBytes().length);
				outputStream.write(ua.getBytes());
			} else {
				outputStream.write((byte) 0);
			}
			
			// device id
			outputStream.write(73);
			if (deviceID != null) {
				outputStream.write((byte) deviceID.length);
				outputStream.write(deviceID);
			} else {
				outputStream.write((byte) 0);
			}

			// connectionType
			outputStream.write(connectionType);

			// package name
			outputStream.write(82);
		    if (packageName != null) {
                  byte[] bytes = packageName.getBytes("UTF-8");
                  outputStream.write((byte)bytes.length);
                  outputStream.write(bytes);
              } else {
                  outputStream.write(0);
              }	

			// ip
			outputStream.write(87);
			if (ipAddr != null) {
				outputStream.write((byte) ipAddr.length);
				outputStream.write(ipAddr);
			} else {
				outputStream.write((byte) 0);
			}
			
			// screen size, density, mcc and mnc
			outputStream.write(81);
			
			outputStream.write(toByteArray(screenWidth));
			outputStream.write(toByteArray(screenHeight));			
			outputStream.write(doubleToByteArray(density));
		
			outputStream.write(toByteArray(mcc));
			outputStream.write(toByteArray(mnc));			
			
			//cell id
			outputStream.write(75);
            // Two-byte length when present, one zero byte when null, as in reqCompose.
            if (cellId != null) {
	                  byte[] bytes = cellId.getBytes("UTF-8");
	                  outputStream.write(toByteArray((short)bytes.length));
	                  outputStream.write(bytes);
	              } else {
	                  outputStream.write(0);
	              }
		
			outputStream.write(77);
			if (lc != null) {
				outputStream.write((byte) lc.length);
				outputStream.write(lc);
			} else {
				outputStream.write((byte) 0);
			}
			outputStream.write(65);
			if (ac != null) {
				outputStream.write((byte) ac.length);
				outputStream.write(ac);
			} else {
				outputStream.write((byte) 0);
			}
			
			outputStream.write(80);
			if (longitude != null) {
				outputStream.write((byte) longitude.length);
				outputStream.write(longitude);
			} else {
				outputStream.write((byte) 0);
			}
			outputStream.write(67);
			if (latitude != null) {
				outputStream.write((byte) latitude.length);
				outputStream.write(latitude);
			} else {
				outputStream.write((byte) 0);
			}
			
			// phone type
			outputStream.write((byte) phoneType);
		
			// appKey
			outputStream.write(86);
			if (AdConfig.appKey != null) {
				byte[] bytes = AdConfig.appKey.getBytes("UTF-8");
				outputStream.write((byte) bytes.length);
				outputStream.write(bytes);
			} else {
				outputStream.write((byte) 0);
			}
			

			// sdkVer
			outputStream.write(sdkVersion);

			// location
			outputStream.write(76);
			// 16 again counts the two doubles that follow.
			if (ifSendLocation) {
				outputStream.write((byte) 16);
				outputStream.write(doubleToByteArray(doubleLatitude));
				outputStream.write(doubleToByteArray(doubleLongitude));
			} else {
				outputStream.write((byte) 0);
			}

			// adWidth
			outputStream.write(66);
			// Width, height and space maps use the tag, four-byte count and key/value layout of
			// reqCompose.
			outputStream.write(intToByteArray(adWidthMap.size()));
			for (Map.Entry entry : (Set<Map.Entry>) adWidthMap.entrySet()) {
				int key = ((Integer) entry.getKey()).intValue();
				int val = ((Integer) entry.getValue()).intValue();
				outputStream.write(intToByteArray(key));
				outputStream.write(intToByteArray(val));
			}
			// adHeight
			outputStream.write(69);
			outputStream.write(intToByteArray(adHeightMap.size()));
			for (Map.Entry entry : (Set<Map.Entry>) adHeightMap.entrySet()) {
				int key = ((Integer) entry.getKey()).intValue();
				int val = ((Integer) entry.getValue()).intValue();
				outputStream.write(intToByteArray(key));
				outputStream.write(intToByteArray(val));
			}
			// adSpace
			outputStream.write((byte) 68);
			outputStream.write(intToByteArray(adSpaceMap.size()));
			for (Map.Entry entry : (Set<Map.Entry>) adSpaceMap.entrySet()) {
				int key = ((Integer) entry.getKey()).intValue();
				int val = ((Integer) entry.getValue()).intValue();
				outputStream.write(intToByteArray(key));
				outputStream.write(intToByteArray(val));
			}
			// adSpaceId
			outputStream.write((byte) 90);
			// Two-byte id count, then four bytes per id.
			short adSpaceNum = (short) AdConfig.adSpaceIds.length;
			outputStream.write(toByteArray(adSpaceNum));
			for (short sp = 0; sp < adSpaceNum; sp++)
				outputStream.write(intToByteArray(AdConfig.adSpaceIds[sp]));

			outputStream.write(intToByteArray(AdStorage.sessionId));

			// Only this variant writes fields after the session id: tag 70 with AdDisplay.fsType,
			// tag 88 with AdConfig.fsFlag, then tag 72 followed by extraValue as four
			// little-endian bytes.
			outputStream.write(70);
			outputStream.write(AdDisplay.fsType);
			outputStream.write(88);
			outputStream.write(AdConfig.fsFlag);
			outputStream.write(72);
			outputStream.write(intToByteArray(extraValue));
			
		} catch (IOException e) {
			e.printStackTrace();
		}

		byte[] res = outputStream.toByteArray();
		// Same patch as reqCompose: total size minus the two prefix bytes.
		short resLen = (short) (res.length - 2);
		byte[] packetSize = toByteArray(resLen);
		res[1] = packetSize[1];
		res[0] = packetSize[0];

		return res;
	}
	
	
	/**
	 * Decodes a reply that may list several ads. An error reply yields one AdInfo with errorCode
	 * set, and a malformed body yields the ads completed before the failure. The array needs at
	 * least one byte, because an empty array reaches results[0] outside any try block and throws.
	 */
	static ArrayList entryFSParser(byte results[]) {
		ArrayList adResult = new ArrayList();
		int sec = 0;
		if (results.length == 1) {
			ErrorCode errorCode;
			// A one-byte reply is a signed error code. Several codes share a name: -31, -24 and
			// -25 all become ERR_NOAD_IP, and any code not listed falls to OTHER_ERROR.
			if (results[0] == -29) {
				Log.e("AdSdk", "WRONG_SDK_PID");
				errorCode = new ErrorCode(results[0], "WRONG_SDK_PID");
			} else if (results[0] == -32) {
				Log.e("AdSdk", "Server busy");
				errorCode = new ErrorCode(results[0], "ERR_SERVERBUSY");
			} else if (results[0] == -28) {
				Log.e("AdSdk", "SDK_PID_INVALID");
				errorCode = new ErrorCode(results[0], "SDK_PID_INVALID");
			} else if (results[0] == -31 || results[0] == -24) {
				Log.e("AdSdk", "No ad available." + results[0]);
				errorCode = new ErrorCode(results[0], "ERR_NOAD_IP");
			} else if (results[0] == -23) {
				Log.e("AdSdk", "No ad available." + results[0]);
				errorCode = new ErrorCode(results[0], "ERR_NOAD_LOWRANK");
			} else if (results[0] == -25) {
				Log.e("AdSdk", "No ad available." + results[0]);
				errorCode = new ErrorCode(results[0], "ERR_NOAD_IP");
			} else if (results[0] == -30) {
				Log.e("AdSdk", "Unknown Error");
				errorCode = new ErrorCode(results[0], "ERR_UNKNOWN");
			} else if (results[0] == -26) {
				Log.e("AdSdk", "Error in received data");
				errorCode = new ErrorCode(results[0], "ERR_INCOMM");
			} else if (results[0] == -27) {
				Log.e("AdSdk", "Error in requesting data");
				errorCode = new ErrorCode(results[0], "ERR_REQDATA");
			} else {
				Log.e("AdSdk", "Unknown Error " + results[0]);
				errorCode = new ErrorCode(results[0], "OTHER_ERROR");
			}
			AdInfo result = new AdInfo();
			result.errorCode = errorCode;
			adResult.add(result);
		} else if (results.length < 7) {
			ErrorCode errorCode = new ErrorCode(results[0], "ERR_INCOMM");
			Log.e("AdSdk", "Error in receiving data");
			AdInfo result = new AdInfo();
			result.errorCode = errorCode;
			adResult.add(result);
		} else {
			try {
			// The first 19 bytes are skipped and the String is discarded. For replies of 7 to 18
			// bytes the constructor throws StringIndexOutOfBoundsException, and the catch at the
			// bottom returns an empty list.
			new String(results, 0, 19);
			sec += 19;
			// Ads follow only when the byte after the skipped prefix is 77. The next byte is the
			// ad count, read as signed, so a count byte of 0x80 or above is negative and no ads
			// are read.
			if (results[sec++] == 77) {
				int adNum = results[sec++];
				for (int i = 0; i < adNum; i++) {
					AdInfo ad = new AdInfo();
					// The tag byte is consumed whether or not it matches, so when the url block is
					// absent the ad id is read from the next byte. Block lengths are two bytes,
					// low first, combined by makeShort.
					if (results[sec++] == 65) {
						byte lo = results[sec++];
						byte hi = results[sec++];
						short size = makeShort(lo, hi);
						if (size != 0) {
							// A length with a high byte of 0x80 or more is negative, so this
							// throws NegativeArraySizeException and parsing ends at the catch
							// below.
							byte track[] = new byte[size];
							System.arraycopy(results, sec, track, 0, size);
							ad.url = new String(track);
							sec += size;
						}
					}
					// The ad id and the one-byte ad space are fixed fields with no tag, so they
					// are read whatever the url tag held.
					ad.adId = byteArrayToInt(results, sec);
					sec += 4;

					ad.adSpace = results[sec++];
					if (results[sec++] == 70) {
						byte lo = results[sec++];
						byte hi = results[sec++];
						short size = makeShort(lo, hi);
						if (size != 0) {
							byte content[] = new byte[size];
							System.arraycopy(results, sec, content, 0, size);
							ad.description = new String(content);
							sec += size;
						}
					}
					// adType and adLayout are fixed single bytes between the description block and
					// the image list.
					ad.adType = results[sec++];
					ad.adLayout = results[sec++];
					if (results[sec++] == 76) {
						byte lo = results[sec++];
						byte hi = results[sec++];
						short size = makeShort(lo, hi);
						if (size != 0) {
							// The value after the tag counts strings, not bytes, and each string
							// has its own two-byte length. For example 76, 02 00, 03 00 'a' 'b'
							// 'c', 01 00 'd' gives the list "abc", "d". A negative count skips the
							// loop.
							short j = 0;
							while (j < size) {
								lo = results[sec++];
								hi = results[sec++];
								short imageSize = makeShort(lo, hi);
								byte temparray[] = new byte[imageSize];
								System.arraycopy(results, sec, temparray, 0, imageSize);
								ad.imageList.add(new String(temparray));
								sec += imageSize;
								j++;
							}
						}
					}
					ad.adStyle = results[sec++];
					if (results[sec++] == 83) {
						byte lo = results[sec++];
						byte hi = results[sec++];
						short size = makeShort(lo, hi);
						if (size != 0) {
							short j = 0;
							while (j < size) {
								lo = results[sec++];
								hi = results[sec++];
								short videoSize = makeShort(lo, hi);
								byte temparray[] = new byte[videoSize];
								System.arraycopy(results, sec, temparray, 0, videoSize);
								ad.videoList.add(new String(temparray));
								sec += videoSize;
								j++;
							}
						}
					}
					if (results[sec++] == 69) {
						byte lo = results[sec++];
						byte hi = results[sec++];
						short size = makeShort(lo, hi);
						if (size != 0) {
							byte extra[] = new byte[size];
							System.arraycopy(results, sec, extra, 0, size);
							ad.extraText = new String(extra);
							sec += size;
						}
					}
					// Dates are fixed 19-byte strings with no length field; tag 84 below brings
					// two of them back to back, start then end.
					if (results[sec++] == 68) {
						byte dateByte[] = new byte[19];
						System.arraycopy(results, sec, dateByte, 0, 19);
						ad.date = new String(dateByte);
						sec += 19;
					}
					if (results[sec++] == 84) {
						byte dateByte[] = new byte[19];
						System.arraycopy(results, sec, dateByte, 0, 19);
						ad.startDate = new String(dateByte);
						sec += 19;
						dateByte = new byte[19];
						System.arraycopy(results, sec, dateByte, 0, 19);
						ad.endDate = new String(dateByte);
						sec += 19;
					}
					// The four-byte server time ends each ad. The ad is added only after it is
					// read, so an ad cut short by an exception never reaches the list.
					ad.serverTime = byteArrayToInt(results, sec);
					sec += 4;
					adResult.add(ad);
				}
			}
			} catch (IndexOutOfBoundsException e) {
				// malformed data, keep the ads read so far
			} catch (NegativeArraySizeException e) {
				// malformed data, keep the ads read so far
			}
		}
		return adResult;
	}
    
	
	/**
	 * The web view whose context and reminder setting the bridge methods read, and into which they
	 * load their JavaScript callbacks. It is null with the no-argument constructor, and then each
	 * bridge method throws NullPointerException, so only the static methods are usable.
	 */
	final BannerWebView webView;


	AdwoProtocol() {
		this(null);
	}

	AdwoProtocol(BannerWebView aw) {
		super();
		webView = aw;
	}

	/**
	 * Saves the contact through AdStorage with the view's context, then loads a javascript: URL so
	 * the page's adwoDidSaveToAddressBook function runs. The callback uses no result from the save
	 * call.
	 */
	public final void adwoDoGetAddressBookInfo(String contact) {
		AdStorage.saveToAddressBook(webView.getContext(), contact);
		webView.loadUrl("javascript:adwoDidSaveToAddressBook();");
	}
	
	/**
	 * Same save-then-callback sequence, for a calendar event.
	 */
	public final void adwoDoGetCalendarEventInfo(String event) {
		AdStorage.saveToCalendar(webView.getContext(), event);		
		webView.loadUrl("javascript:adwoDidSaveToCalendar();");
	}
	
	/**
	 * Same save-then-callback sequence; the reminder lead time is read from
	 * webView.reminderMinutes at call time.
	 */
	public final void adwoDoGetReminderInfo(String event) {
		AdStorage.saveToReminder(webView.getContext(), webView.reminderMinutes, event);
		webView.loadUrl("javascript:adwoDidSaveToReminder();");	
	}
	
	/**
	 * Hands the request straight to the web view and, unlike the three save methods, loads no
	 * callback here.
	 */
	public final void adwoFetchCameraAssociatedImageInfo(String imageDate) {
		webView.fetchCameraAssociatedImageInfo(imageDate);
	}
	

		/**
		 * Decodes a reply that describes a single ad. Error replies set errorCode on one AdInfo; a
		 * body reply is decoded into a separate AdInfo, which is returned with whatever fields
		 * were read before the data ran out.
		 */
		static AdInfo fsparser(byte results[]) {
	  
				AdInfo result = new AdInfo();
				int sec = 0;
				if (results.length == 1) {
					ErrorCode errorCode;
					if (results[0] == -29) {
						Log.e("AdSdk", "WRONG_SDK_PID");
						errorCode = new ErrorCode(results[0], "WRONG_SDK_PID");
					} else if (results[0] == -32) {
						Log.e("AdSdk", "Server busy");
						errorCode = new ErrorCode(results[0], "ERR_SERVERBUSY");
					} else if (results[0] == -28) {
						Log.e("AdSdk", "SDK_PID_INVALID");
						errorCode = new ErrorCode(results[0], "SDK_PID_INVALID");
					} else if (results[0] == -31 || results[0] == -24) {
						Log.e("AdSdk", "No ad available." + results[0]);
						errorCode = new ErrorCode(results[0], "ERR_NOAD_IP");
					} else if (results[0] == -23) {
						Log.e("AdSdk", "No ad available." + results[0]);
						errorCode = new ErrorCode(results[0], "ERR_NOAD_LOWRANK");
					} else if (results[0] == -25) {
						Log.e("AdSdk", "No ad available." + results[0]);
						errorCode = new ErrorCode(results[0], "ERR_NOAD_IP");
					} else if (results[0] == -30) {
						Log.e("AdSdk", "Unknown Error");
						errorCode = new ErrorCode(results[0], "ERR_UNKNOWN");
					} else if (results[0] == -26) {
						Log.e("AdSdk", "Error in received data");
						errorCode = new ErrorCode(results[0], "ERR_INCOMM");
					} else if (results[0] == -27) {
						Log.e("AdSdk", "Error in requesting data");
						errorCode = new ErrorCode(results[0], "ERR_REQDATA");
					} else {
						Log.e("AdSdk", "Unknown Error " + results[0]);
						errorCode = new ErrorCode(results[0], "OTHER_ERROR");
					}
					result.errorCode = errorCode;
				} else if (results.length < 7) {
					ErrorCode errorCode = new ErrorCode(results[0], "ERR_INCOMM");
					Log.e("AdSdk", "Error in receiving data");
					result.errorCode = errorCode;
				} else {
					// This object, not result, is what a body reply returns, so its errorCode
					// stays unset.
					AdInfo ad = new AdInfo();
					try {
					// The body opens with a four-byte ad id at offset 0 and a 19-byte key right
					// after it, so the first tag sits at offset 23. A 10-byte reply fails at the
					// key and returns an ad with only adId set.
					ad.adId = byteArrayToInt(results, sec);
					sec += 4;
					ad.adKey = new String(results, sec, 19);
					sec += 19;
					// As in the other parsers, the tag byte is consumed even when it does not
					// match.
					if (results[sec++] == 65) {
						byte lo = results[sec++];
						byte hi = results[sec++];
						short size = makeShort(lo, hi);
						if (size != 0) {
							byte track[] = new byte[size];
							System.arraycopy(results, sec, track, 0, size);
							ad.url = new String(track);
							sec += size;
						}
					}
					if (results[sec++] == 70) {
						byte lo = results[sec++];
						byte hi = results[sec++];
						short size = makeShort(lo, hi);
						if (size != 0) {
							byte content[] = new byte[size];
							System.arraycopy(results, sec, content, 0, size);
							ad.description = new String(content);
							sec += size;
						}
					}
					// These checks let a reply stop cleanly after any section. They guarantee only
					// one more byte, so a reply cut inside a later fixed field still falls to the
					// outer catch.
					if (sec >= results.length) return ad;
					
					ad.adType = results[sec++];
					ad.adLayout = results[sec++];
					if (results[sec++] == 76) {
						byte lo = results[sec++];
						byte hi = results[sec++];
						short size = makeShort(lo, hi);
						if (size != 0) {
							short j = 0;
							while (j < size) {
								lo = results[sec++];
								hi = results[sec++];
								short imageSize = makeShort(lo, hi);
								byte temparray[] = new byte[imageSize];
								System.arraycopy(results, sec, temparray, 0, imageSize);
								ad.imageList.add(new String(temparray));
								sec += imageSize;
								j++;
							}
						}
					}
					
					if (sec >= results.length) return ad;
					ad.adStyle = results[sec++];
					if (results[sec++] == 83) {
						byte lo = results[sec++];
						byte hi = results[sec++];
						short size = makeShort(lo, hi);
						if (size != 0) {
							short j = 0;
							while (j < size) {
								lo = results[sec++];
								hi = results[sec++];
								short videoSize = makeShort(lo, hi);
								byte temparray[] = new byte[videoSize];
								System.arraycopy(results, sec, temparray, 0, videoSize);
								ad.videoList.add(new String(temparray));
								sec += videoSize;
								j++;
							}
						}
					}
					if (sec >= results.length) return ad;
					// This inner try catches every Exception, so a failure leaves sec where it
					// stopped and decoding goes on with the link block from that position.
					try {
						if (results[sec++] == 75) {
							byte lo = results[sec++];
							byte hi = results[sec++];
							short size = makeShort(lo, hi);
							if (size != 0) {
								byte idArray[] = new byte[size];
								for (int i = 0; i < idArray.length; i++)
									idArray[i] = results[sec++];

								// visible is set only when the block is exactly one byte equal to
								// 1; any other size or value leaves the default.
								if (size == 1 && idArray[0] == 1) {
									ad.visible = true;
								}
							}
						}
					} catch (Exception e) {
						// malformed section, continue with what was read
					}
					if (sec >= results.length) return ad;
					
					try {
						if (results[sec++] == 80) {
							byte lo = results[sec++];
							byte hi = results[sec++];
							short size = makeShort(lo, hi);
							if (size != 0) {
								short j = 0;
								while (j < size) {
									lo = results[sec++];
									hi = results[sec++];
									short imageSize = makeShort(lo, hi);
									byte temparray[] = new byte[imageSize];
									System.arraycopy(results, sec, temparray, 0, imageSize);
									// Link strings are decoded as UTF-8, unlike the image and
									// video strings above, which use the platform default charset.
									ad.linkList.add(new String(temparray, "UTF-8"));
									sec += imageSize;
									j++;
								}
							}
						}
					} catch (Exception ex) {
						// malformed section, continue with what was read
					}
					if (sec >= results.length) return ad;
					
					// The timeout is two bytes, low first, followed by a one-byte load type; the
					// check just above ensures only the first of these three bytes exists.
					byte lo = results[sec++];
					byte hi = results[sec++];
					ad.timeout = makeShort(lo, hi);
					ad.loadType = results[sec++];
					try {
						// Tag 82 carries one string with no count and no zero-length check, so a
						// zero length adds an empty string to extraList.
						if (results[sec++] == 82) {
							lo = results[sec++];
							hi = results[sec++];
							short size = makeShort(lo, hi);
							byte temparray[] = new byte[size];
							System.arraycopy(results, sec, temparray, 0, size);
							ad.extraList.add(new String(temparray, "UTF-8"));
							sec += size;
						}
					} catch (Exception ex1) {
						// malformed section, continue with what was read
					} 
					if (sec >= results.length) return ad;
					if (results[sec++] == 69) {
						lo = results[sec++];
						hi = results[sec++];
						short size = makeShort(lo, hi);
						if (size != 0) {
							byte extra[] = new byte[size];
							System.arraycopy(results, sec, extra, 0, size);
							ad.extraText = new String(extra);
							sec += size;
						}
					}
					// The trailing date is a fixed 19-byte string; no length check precedes this
					// tag read, so a reply ending right after the extra text is handled by the
					// outer catch.
					if (results[sec++] == 68) {
						byte dateByte[] = new byte[19];
						System.arraycopy(results, sec, dateByte, 0, 19);
						ad.date = new String(dateByte);
						sec += 19;
					}
					} catch (IndexOutOfBoundsException e) {
						// malformed section, continue with what was read
					} catch (NegativeArraySizeException e) {
						// malformed section, continue with what was read
					}
					// Reached both on normal completion and after a caught exception, returning
					// the partly filled ad.
					return ad;
				}
				// Only error replies reach this return.
				return result;
		}

		/**
		 * Decodes a reply into an AdRequest with the same error mapping as the other parsers,
		 * except that -29 is named ERR_INEXIST_PID here. The body differs from fsparser: a skipped
		 * byte and a web-view flag come before the image list, playMode sits between images and
		 * videos, and an optional state byte ends the reply.
		 */
		static AdRequest parser(byte results[]) {
			AdRequest result = new AdRequest();
			int sec = 0;
			if (results.length == 1) {
				ErrorCode errorCode;
				if (results[0] == -29) {
					Log.e("AdSdk", "Sdk_Pid inexist");
					errorCode = new ErrorCode(results[0], "ERR_INEXIST_PID");
				} else if (results[0] == -32) {
					Log.e("AdSdk", "Server busy");
					errorCode = new ErrorCode(results[0], "ERR_SERVERBUSY");
				} else if (results[0] == -28) {
					Log.e("AdSdk", "SDK_PID_INVALID");
					errorCode = new ErrorCode(results[0], "SDK_PID_INVALID");
				} else if (results[0] == -31 || results[0] == -24) {
					Log.e("AdSdk", "No ad available." + results[0]);
					errorCode = new ErrorCode(results[0], "ERR_NOAD_IP");
				} else if (results[0] == -23) {
					Log.e("AdSdk", "No ad available." + results[0]);
					errorCode = new ErrorCode(results[0], "ERR_NOAD_LOWRANK");
				} else if (results[0] == -25) {
					Log.e("AdSdk", "No ad available." + results[0]);
					errorCode = new ErrorCode(results[0], "ERR_NOAD_IP");
				} else if (results[0] == -30) {
					Log.e("AdSdk", "Unknown Error");
					errorCode = new ErrorCode(results[0], "ERR_UNKNOWN");
				} else if (results[0] == -26) {
					Log.e("AdSdk", "Error in received data");
					errorCode = new ErrorCode(results[0], "ERR_INCOMM");
				} else if (results[0] == -27) {
					Log.e("AdSdk", "Error in requesting data");
					errorCode = new ErrorCode(results[0], "ERR_REQDATA");
				} else {
					Log.e("AdSdk", "Unknown Error " + results[0]);
					errorCode = new ErrorCode(results[0], "OTHER_ERROR");
				}
				result.errorCode = errorCode;
			} else if (results.length < 7) {
				ErrorCode errorCode = new ErrorCode(results[0], "ERR_INCOMM");
				Log.e("AdSdk", "Error in receiving data");
				result.errorCode = errorCode;
			} else {
				try {
				// A four-byte id plus a 19-byte stamp put the cursor at 23 before the first tag;
				// replies of 7 to 22 bytes fail on the stamp and return with only adId set.
				result.adId = byteArrayToInt(results, 0);
				result.serverStamp = new String(results, 4, 19);
				sec += 23;
				// Tag bytes are consumed whether or not they match, so an absent block costs
				// exactly one byte.
				if (results[sec++] == 65) {
					byte lo = results[sec++];
					byte hi = results[sec++];
					short size = makeShort(lo, hi);
					if (size != 0) {
						byte temparray[] = new byte[size];
						System.arraycopy(results, sec, temparray, 0, size);
						result.url = new String(temparray);
						sec += size;
					}
				}
				if (results[sec++] == 70) {
					byte lo = results[sec++];
					byte hi = results[sec++];
					short size = makeShort(lo, hi);
					if (size != 0) {
						byte temparray[] = new byte[size];
						System.arraycopy(results, sec, temparray, 0, size);
						result.content = new String(temparray);
						sec += size;
					}
				}
				// Once the url and content blocks are read, a reply may end here.
				if (sec >= results.length) return result;
				
				// one byte is skipped before the web view flag
				sec++;
				result.useWebView = results[sec++];
				if (results[sec++] == 76) {
					byte lo = results[sec++];
					byte hi = results[sec++];
					short size = makeShort(lo, hi);
					if (size != 0) {
						short i = 0;
						while (i < size) {
							lo = results[sec++];
							hi = results[sec++];
							short imageSize = makeShort(lo, hi);
							byte temparray[] = new byte[imageSize];
							System.arraycopy(results, sec, temparray, 0, imageSize);
							result.imageList.add(new String(temparray));
							sec += imageSize;
							i++;
						}
					}
				}
				if (sec >= results.length) return result;
				// playMode takes the slot that adStyle has in fsparser.
				result.playMode = results[sec++];
				if (results[sec++] == 83) {
					byte lo = results[sec++];
					byte hi = results[sec++];
					short size = makeShort(lo, hi);
					if (size != 0) {
						short i = 0;
						while (i < size) {
							lo = results[sec++];
							hi = results[sec++];
							short imageSize = makeShort(lo, hi);
							byte temparray[] = new byte[imageSize];
							System.arraycopy(results, sec, temparray, 0, imageSize);
							result.videoList.add(new String(temparray));
							sec += imageSize;
							i++;
						}
					}
				}
				if (sec >= results.length) return result;
				
				// As in fsparser, a failure in this block is swallowed and decoding continues from
				// wherever sec stopped.
				try {
					if (results[sec++] == 75) {
						byte lo = results[sec++];
						byte hi = results[sec++];
						short size = makeShort(lo, hi);
						if (size != 0) {
							byte idArray[] = new byte[size];
							for (int i = 0; i < idArray.length; i++)
								idArray[i] = results[sec++];

							// Visible only for a one-byte block holding 1.
							if (size == 1 && idArray[0] == 1)
								result.visible = true;
						}
					}
				} catch (Exception e) {
					// malformed section, continue with what was read
				}
				if (sec >= results.length) return result;
				
				try {
					if (results[sec++] == 80) {
						byte lo = results[sec++];
						byte hi = results[sec++];
						short size = makeShort(lo, hi);
						if (size != 0) {
							short i = 0;
							while (i < size) {
								lo = results[sec++];
								hi = results[sec++];
								short imageSize = makeShort(lo, hi);
								byte temparray[] = new byte[imageSize];
								System.arraycopy(results, sec, temparray, 0, imageSize);
								// Links are decoded as UTF-8; the image and video strings above
								// use the platform default charset.
								result.linkList.add(new String(temparray, "UTF-8"));
								sec += imageSize;
								i++;
							}
						}
					}
				} catch (Exception ex) {
					// malformed section, continue with what was read
				}
				if (sec >= results.length) return result;
				
				// Timeout, two bytes low first, then the one-byte load type; the check above
				// guarantees only the first of these bytes.
				byte lo = results[sec++];
				byte hi = results[sec++];
				result.timeout = makeShort(lo, hi);
				result.loadType = results[sec++];
				try {
					if (results[sec++] == 82) {
						lo = results[sec++];
						hi = results[sec++];
						short size = makeShort(lo, hi);
						// No zero-length guard here, so a zero length adds an empty string to
						// extraList, and a negative one is swallowed by the catch.
						byte temparray[] = new byte[size];
						System.arraycopy(results, sec, temparray, 0, size);
						result.extraList.add(new String(temparray, "UTF-8"));
						sec += size;
					}
				} catch (Exception ex) {
					// malformed section, continue with what was read
				}
				
				try {
					// The state byte is optional; the reply may end after the extra block and
					// still return normally.
					if (sec >= results.length) return result;
					result.state = results[sec++];
				} catch (Exception e) {
					// nothing more to read
				}
				} catch (IndexOutOfBoundsException e) {
					// malformed section, continue with what was read
				} catch (NegativeArraySizeException e) {
					// malformed section, continue with what was read
				}
				// Reached on normal completion or after an out-of-range read or negative size,
				// returning the fields decoded so far.
				return result;
			}
			// Only error replies reach this return, with errorCode set.
			return result;
		}

}
