package com.calvidor.adsdk;

import com.elrivo.adwoad.ErrorCode;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads ad responses and builds requests; every multi-byte number is big-endian.
 */
final class ResponseParser {

	/**
	 * The result is signed: 0x01,0x2C gives 300 but 0x80,0x00 gives -32768.
	 */
	protected static short bytesToShort(byte b1, byte b2) {
		return (short) ((b1 << 8) | (b2 & 0xff));
	}

	/**
	 * A 1-byte body is a status code, 2 to 6 bytes is a receive error, longer is an ad. The body
	 * must not be empty, or body[0] throws.
	 */
	protected static FullScreenAd parseFullScreenAd(byte[] body) {

		FullScreenAd ret = new FullScreenAd();

		// 0xE1, 0xE7 and 0xE8 all map to ERR_NOAD_IP.
		if (body.length == 1) {
			ErrorCode err_t = null;
			int errStat = body[0];
			if (body[0] == (byte) 0xE3) {
				Log.e("Adwo SDK", "Adwo_Pid inexist");
				err_t = new ErrorCode(body[0], "ERR_INEXIST_PID");
			} else if (body[0] == (byte) 0xE0) {
				Log.e("Adwo SDK", "Server busy");
				err_t = new ErrorCode(body[0], "ERR_SERVERBUSY");
			} else if (body[0] == (byte) 0xE4) {
				Log.e("Adwo SDK", "Adwo_Pid inactive");
				err_t = new ErrorCode(body[0], "ERR_INACTIVATED_PID");
			} else if (body[0] == (byte) 0xe1 || body[0] == (byte) 0xe8) {
				Log.e("Adwo SDK", "No ad available: " + errStat);
				err_t = new ErrorCode(body[0], "ERR_NOAD_IP");
			} else if (body[0] == (byte) 0xe9) {
				Log.e("Adwo SDK", "No ad available: " + errStat);
				err_t = new ErrorCode(body[0], "ERR_NOAD_LOWRANK");
			} else if (body[0] == (byte) 0xe7) {
				Log.e("Adwo SDK", "No ad available: " + errStat);
				err_t = new ErrorCode(body[0], "ERR_NOAD_IP");
			} else if (body[0] == (byte) 0xe2) {
				Log.e("Adwo SDK", "Unknown Error");
				err_t = new ErrorCode(body[0], "ERR_UNKNOWN");
			} else if (body[0] == (byte) 0xe6) {
				Log.e("Adwo SDK", "Error in receiving data");
				err_t = new ErrorCode(body[0], "ERR_INCOMM");
			} else if (body[0] == (byte) 0xe5) {
				Log.e("Adwo SDK", "Error in request data");
				err_t = new ErrorCode(body[0], "ERR_REQDATA");
			} else {
				Log.e("Adwo SDK", "Unknown Error " + errStat);
				err_t = new ErrorCode(body[0], "OTHER_ERROR");
			}
			// response errcode
			ret.err = err_t;
		} else if (body.length < 7) {
			// comm error
			ErrorCode err_t = new ErrorCode(body[0], "ERR_INCOMM");
			Log.e("Adwo SDK", "Error in receiving data");
			ret.err = err_t;

		} else try {
			ret = new FullScreenAd();

			// b 0-3
			int tp = 0;
			ret.adid = bytesToInt(body, tp);
			tp = tp + 4;

			// b 4-22
			try {
				// The stamp is a fixed 19 bytes at offset 4, so it ends at byte 22.
				ret.serverStamp = new String(body, tp, 19, "UTF-8");
				tp = tp + 19;
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}

			// b 23
			tp = tp + 1;

			// b 24-25
			int showURLLen = bytesToShort(body[tp], body[tp + 1]);
			tp = tp + 2;

			// A zero length leaves showURL null, which also makes equals false.
			if (showURLLen != 0) {
				try {
					ret.showURL = new String(body, tp, showURLLen, "UTF-8");
					tp = tp + showURLLen;

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}

			// skip one byte
			tp = tp + 1;

			// Read even when the length is zero, giving an empty string rather than null.
			int clickURLLen = bytesToShort(body[tp], body[tp + 1]);
			tp = tp + 2;

			try {
				ret.clickChargeURL = new String(body, tp, clickURLLen, "UTF-8");

				tp = tp + clickURLLen;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			// skip one byte
			tp = tp + 1;

			int showChargeURLLen = bytesToShort(body[tp], body[tp + 1]);
			tp = tp + 2;

			if (showChargeURLLen != 0) {
				try {
					ret.showChargeURL = new String(body, tp, showChargeURLLen,
							"UTF-8");
					tp = tp + showChargeURLLen;

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
			// skip one byte, then read the size flag
			tp = tp + 2;
			// The flag is the second byte skipped; when nonzero, width then height follow as 2
			// bytes each, otherwise the 320x480 defaults stay.
			if (body[tp - 1] != 0) {
				try {
					// Arguments are evaluated left to right, so this reads body[tp] then
					// body[tp+1].
					ret.width = bytesToShort(body[tp++], body[tp++]);
					ret.height = bytesToShort(body[tp++], body[tp++]);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			// the tag byte is consumed even when it does not match
			tp = tp + 1;
			// A count, then length-prefixed beacon URLs; a bad entry drops it and the rest but
			// keeps earlier ones.
			if (body[tp - 1] == (byte) 0xa4) {
				// read beacons
				int len = bytesToShort(body[tp], body[tp + 1]);
				tp = tp + 2;
				for (int ii = 0; ii < len; ii++) {
					try {
						int len_ii = bytesToShort(body[tp++], body[tp++]);
						String str = new String(body, tp, len_ii, "UTF-8");
						ret.beaconUrlList.add(str);
						tp = tp + len_ii;

					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
			}

			// This tag is only peeked, so a response may end before it; any failure returns what
			// was parsed so far.
			if (tp < body.length) {
				if (body[tp] == (byte) 0xa5) {
					tp = tp + 1;

					// read beacons
					int len = bytesToShort(body[tp], body[tp + 1]);
					tp = tp + 2;
					if (len == 0) {
						return ret;
					}
					for (int ii = 0; ii < len; ii++) {
						try {
							int len_ii = bytesToShort(body[tp], body[tp + 1]);
							tp = tp + 2;
							String str = new String(body, tp, len_ii, "UTF-8");
							ret.showBeaconList.add(str);
							tp = tp + len_ii;

						} catch (Exception e) {
							return ret;
						}
					}
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// declared lengths run past the end of the response
			Log.e("Adwo SDK", "Error in receiving data");
			// The partly filled ad is still returned, now carrying the error.
			ret.err = new ErrorCode(body[0], "ERR_INCOMM");
		}
		return ret;
	}

	/**
	 * Same header as parseFullScreenAd, then optional tagged sections in fixed order: 0xa2, 0xa4,
	 * 0xa5, 0x4b, 0xa6.
	 */
	protected static AdInfo parseAdInfo(byte[] body) {

		AdInfo ret = new AdInfo();

		if (body.length == 1) {
			ErrorCode err_t = null;
			int errStat = body[0];
			if (body[0] == (byte) 0xE3) {
				Log.e("Adwo SDK", "Adwo_Pid inexist");
				err_t = new ErrorCode(body[0], "ERR_INEXIST_PID");
			} else if (body[0] == (byte) 0xE0) {
				Log.e("Adwo SDK", "Server busy");
				err_t = new ErrorCode(body[0], "ERR_SERVERBUSY");
			} else if (body[0] == (byte) 0xE4) {
				Log.e("Adwo SDK", "Adwo_Pid inactive");
				err_t = new ErrorCode(body[0], "ERR_INACTIVATED_PID");
			} else if (body[0] == (byte) 0xe1 || body[0] == (byte) 0xe8) {
				Log.e("Adwo SDK", "No ad available: " + errStat);
				err_t = new ErrorCode(body[0], "ERR_NOAD_IP");
			} else if (body[0] == (byte) 0xe9) {
				Log.e("Adwo SDK", "No ad available: " + errStat);
				err_t = new ErrorCode(body[0], "ERR_NOAD_LOWRANK");
			} else if (body[0] == (byte) 0xe7) {
				Log.e("Adwo SDK", "No ad available: " + errStat);
				err_t = new ErrorCode(body[0], "ERR_NOAD_IP");
			} else if (body[0] == (byte) 0xe2) {
				Log.e("Adwo SDK", "Unknown Error");
				err_t = new ErrorCode(body[0], "ERR_UNKNOWN");
			} else if (body[0] == (byte) 0xe6) {
				Log.e("Adwo SDK", "Error in receiving data");
				err_t = new ErrorCode(body[0], "ERR_INCOMM");
			} else if (body[0] == (byte) 0xe5) {
				Log.e("Adwo SDK", "Error in request data");
				err_t = new ErrorCode(body[0], "ERR_REQDATA");
			} else {
				Log.e("Adwo SDK", "Unknown Error " + errStat);
				err_t = new ErrorCode(body[0], "OTHER_ERROR");
			}
			// response errcode
			ret.setError(err_t);
		} else if (body.length < 7) {
			// comm error
			ErrorCode err_t = new ErrorCode(body[0], "ERR_INCOMM");
			Log.e("Adwo SDK", "Error in receiving data");
			ret.setError(err_t);

		} else try {

			// b 0-3
			int tp = 0;
			ret.adId = bytesToInt(body, tp);
			tp = tp + 4;

			// b 4-22
			try {
				ret.serverStamp = new String(body, tp, 19, "UTF-8");
				tp = tp + 19;
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}

			// b 23
			tp = tp + 1;

			// b 24-25
			int showURLLen = bytesToShort(body[tp], body[tp + 1]);
			tp = tp + 2;

			if (showURLLen != 0) {
				try {
					ret.showURL = new String(body, tp, showURLLen, "UTF-8");

					tp = tp + showURLLen;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			// each tag byte is consumed even when it does not match
			tp = tp + 1;
			if (body[tp - 1] == (byte) 0xa2) {

				int dataLen = bytesToShort(body[tp], body[tp + 1]);
				tp = tp + 2;

				if (dataLen != 0) {
					try {
						ret.extraData = new String(body, tp, dataLen, "UTF-8");
						tp = tp + dataLen;

					} catch (UnsupportedEncodingException e) {
					}
				}

			}

			// Each later section is guarded by the length check, so a response may stop after any
			// section.
			if (tp < body.length) {
				tp = tp + 1;
				if (body[tp - 1] == (byte) 0xa4) {

					// read beacons
					int len = bytesToShort(body[tp], body[tp + 1]);
					tp = tp + 2;

					if (len != 0) {

						for (int ii = 0; ii < len; ii++) {
							try {
								int len_ii = bytesToShort(body[tp++], body[tp++]);

								System.out.println(len_ii);
								String str = new String(body, tp, len_ii, "UTF-8");
								ret.beaconUrlList.add(str);
								tp = tp + len_ii;

							} catch (Exception e) {
								e.printStackTrace();

								break;
							}
						}
					}
				}

				if (tp < body.length) {
					tp = tp + 1;
					if (body[tp - 1] == (byte) 0xa5) {

						// read beacons
						int len = bytesToShort(body[tp], body[tp + 1]);
						tp = tp + 2;
						if (len != 0) {
							for (int ii = 0; ii < len; ii++) {
								try {
									int len_ii = bytesToShort(body[tp++], body[tp++]);

									String str = new String(body, tp, len_ii, "UTF-8");

									ret.showBeaconList.add(str);
									tp = tp + len_ii;

								} catch (Exception e) {
									break;
								}
							}
						}

					}

					if (tp >= body.length) {
						return ret;
					}
					tp = tp + 1;
					// The flag block is len bytes: length 2 with second byte 1 sets optionFlag,
					// length 3 with second byte 0 clears it, anything else leaves it as is.
					if (body[tp - 1] == (byte) 0x4b) {
						try {
							int len = bytesToShort(body[tp++], body[tp++]);

							// A negative len throws here and the block is skipped.
							byte[] byte_msg = new byte[len];
							for (int i = 0; i < byte_msg.length; i++) {
								byte_msg[i] = body[tp++];
							}

							if (len == 2) {
								if (byte_msg[1] == 1) {
									ret.optionFlag = true;
								}
							}

							if (len == 3) {
								if (byte_msg[1] == 0) {
									ret.optionFlag = false;
								}
							}
						} catch (Exception e) {
							// a malformed flag block is skipped
						}

					}
					try {
						if (tp < body.length) {
							// The last section; a failure keeps the strings already added to
							// extraList.
							if (body[tp] == (byte) 0xa6) {
								tp = tp + 1;

								int len = bytesToShort(body[tp], body[tp + 1]);
								tp = tp + 2;
								for (int ii = 0; ii < len; ii++) {
									int len_ii = bytesToShort(body[tp], body[tp + 1]);
									tp = tp + 2;

									String str = new String(body, tp, len_ii, "UTF-8");
									ret.extraList.add(str);
									tp = tp + len_ii;

								}
							}
						}
					} catch (Exception e) {
						// malformed trailing data is ignored
					}
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// declared lengths run past the end of the response
			Log.e("Adwo SDK", "Error in receiving data");
			// The partly filled AdInfo is still returned with this error.
			ret.setError(new ErrorCode(body[0], "ERR_INCOMM"));
		}
		return ret;
	}

	/**
	 * Masks stop sign extension: 00 00 01 00 gives 256.
	 */
	private static int bytesToInt(byte[] bytes, int startIndex) { // big-endian

		int num = bytes[startIndex + 3] & 0xFF;
		num |= ((bytes[startIndex + 2] << 8) & 0xFF00);
		num |= ((bytes[startIndex + 1] << 16) & 0xFF0000);
		num |= ((bytes[startIndex + 0] << 24) & 0xFF000000);
		return num;
	}

	private static byte[] shortToBytes(short length) { // big-endian
		byte[] b = new byte[2];

		b[0] = (byte) ((length & 0xff00) >> 8);
		b[1] = (byte) (length & 0xff);
		return b;
	}

	/**
	 * The IEEE 754 bits, most significant byte first, 8 bytes.
	 */
	private static byte[] doubleToBytes(double d) { // big-endian
		byte[] array = new byte[8];
		long l = Double.doubleToLongBits(d);
		for (int i = 0; i < array.length; i++) {
			array[i] = (byte) (l >> (7 - i) * 8 & 0xff);
		}
		return array;
	}

	/**
	 * 256 gives 00 00 01 00.
	 */
	protected static byte[] intToBytes(int x) {
		byte[] result = new byte[4];
		result[0] = (byte) (x >>> 24);
		result[1] = (byte) (x >>> 16);
		result[2] = (byte) (x >>> 8);
		result[3] = (byte) (x);
		return result;
	}

	/**
	 * Variable fields are a tag, a 1-byte length and the bytes, or the tag and 0 when absent; a
	 * length is cast to one byte, so a field must stay within 255 bytes.
	 */
	protected static byte[] buildRequest(byte SDKType_, byte SDKVersionMajor_,
			byte SDKVersionMinor_, byte slotId_, byte osPlatform, boolean needBanner, byte[] pid,
			byte[] imei, byte[] imsi, byte[] macAddr, short cgi, byte llid,
			byte llid1, byte[] id, boolean needLocation, double latitude,
			double longitude, byte NetworkType, short ProviderID, String version,
			HashMap strMap, HashMap intMap) {
		byte[] bb = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// placeholder for the length, filled in at the end
		byte[] len = new byte[2];

		try {
			baos.write(len);
			baos.write(NetworkType);

			baos.write(SDKType_);
			baos.write(SDKVersionMajor_);
			baos.write(SDKVersionMinor_);
			baos.write(slotId_);
			baos.write(osPlatform);

			// Inverted: 0 means a banner is wanted.
			if (needBanner) {
				baos.write(0x00);
			} else {
				baos.write(0x01);
			}

			// Written raw, with no tag or length.
			baos.write(pid);

			if (imei != null) {
				baos.write(0x49); // I
				baos.write((byte) imei.length);
				baos.write(imei);
			} else {
				baos.write(0x49); // I
				baos.write(0x00);
			}

			if (imsi != null) {
				baos.write(0x4d); // M
				baos.write((byte) imsi.length);
				baos.write(imsi);
			} else {
				baos.write(0x4d); // M
				baos.write(0x00);
			}

			if (macAddr != null) {
				baos.write(0x42); // B
				baos.write((byte) macAddr.length);
				baos.write(macAddr);
			} else {
				baos.write(0x42); // B
				baos.write(0x00);
			}

			baos.write(shortToBytes(cgi));
			baos.write(llid);
			baos.write(llid1);

			if (id != null) {
				baos.write(0x50); // P
				baos.write((byte) id.length);
				baos.write(id);
			} else {
				baos.write(0x50); // P
				baos.write(0x00);
			}

			if (version != null) {
				baos.write(0x45); // E
				byte[] vers = version.getBytes("UTF-8");
				baos.write((byte) vers.length);
				baos.write(vers);
			} else {
				baos.write(0x45); // E
				baos.write(0x00);
			}

			if (needLocation) {
				baos.write(0x4c); // L
				byte[] lat = doubleToBytes(latitude);
				// 0x10 equals the 16 bytes of the two doubles that follow.
				baos.write(0x10);
				baos.write(lat);

				byte[] lon = doubleToBytes(longitude);

				baos.write(lon);
			} else {
				baos.write(0x4c); // L
				baos.write(0x00);
			}

			baos.write(0x43); // C
			// Keys must be Integer and values Short, or the casts throw ClassCastException.
			baos.write(shortToBytes((short) intMap.size()));
			Iterator intMapIter = intMap.entrySet().iterator();
			while (intMapIter.hasNext()) {
				Map.Entry entry = (Map.Entry) intMapIter.next();
				int key = (Integer) entry.getKey();
				short value = (Short) entry.getValue();
				baos.write(intToBytes(key));
				baos.write(shortToBytes(value));
			}

			baos.write(0x53); // S
			baos.write(shortToBytes((short) strMap.size()));
			// Encoded exactly like intMap: Integer keys, Short values.
			Iterator strMapIter = strMap.entrySet().iterator();
			while (strMapIter.hasNext()) {
				Map.Entry entry = (Map.Entry) strMapIter.next();
				int key = (Integer) entry.getKey();
				short value = (Short) entry.getValue();
				baos.write(intToBytes(key));
				baos.write(shortToBytes(value));
			}

			baos.write(shortToBytes(ProviderID));
			baos.write(intToBytes(AdNetwork.requestCode));
		} catch (IOException e) {
			e.printStackTrace();
		}

		bb = baos.toByteArray();
		// The prefix leaves out its own 2 bytes: a 50-byte request stores 48.
		short lenfinal = (short) (bb.length - 2);
		bb[0] = (byte) ((lenfinal & 0xff00) >> 8);
		bb[1] = (byte) (lenfinal & 0xff);

		return bb;
	}

}
