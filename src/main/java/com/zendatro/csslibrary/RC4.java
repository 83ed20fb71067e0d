/*
 * Implements the RC4 stream cipher. The constructor runs the key schedule into a 256-byte
 * permutation, and each encrypt call advances x and y and XORs the keystream into the output.
 * Because the indices persist between calls, the keystream continues across calls. Decrypting
 * therefore needs a fresh instance with the same key, fed the data in the same order.
 */
package com.zendatro.csslibrary;

/**
 * 一个RC4算法加密类。
 */
public class RC4 {

	/**
	 * Permutation of 0..255 that every encrypt call mutates.
	 */
	private final byte[] state = new byte[256];

	private int x;

	private int y;

	public RC4(byte[] key) {

		for (int i = 0; i < 256; i++) {
			state[i] = (byte) i;
		}

		int index1 = 0;
		int index2 = 0;

		byte tmp;

		for (int i = 0; i < 256; i++) {
			// The mask covers the whole sum, since + binds tighter than &, which keeps index2 in
			// 0..255. The key is cycled, so it must hold at least one byte.
			index2 = (key[index1] & 0xff) + (state[i] & 0xff) + index2 & 0xff;

			tmp = state[i];
			state[i] = state[index2];
			state[index2] = tmp;

			index1 = (index1 + 1) % key.length;
		}
		System.out.println(state);

	}

	/**
	 * 对数据进行rc4加密。
	 */
	public int encrypt(byte[] in, int inOffset, byte[] out, int outOffset,
			int length) {

		byte tmp;
		int xorIndex;

		byte[] box = state;

		int originX = x;
		int originY = y;

		int ioffset = inOffset;
		int ooffset = outOffset;

		for (int i = 0; i < length; i++) {

			originX = (originX + 1) & 0xff;

			originY = (originY + (box[originX] & 0xff)) & 0xff;

			tmp = box[originX];
			box[originX] = box[originY];
			box[originY] = tmp;

			xorIndex = (box[originX] & 0xff) + (box[originY] & 0xff) & 0xff;

			// & binds before ^, so the input byte is masked first; the cast back to byte keeps the
			// low eight bits.
			out[ooffset + i] = (byte) (box[xorIndex] ^ in[ioffset + i] & 0xff);
		}

		x = originX;
		y = originY;

		// Always returns 0; the result is written into out.
		return 0;
	}

	/**
	 * 对数据进行rc4解密。
	 */
	public int decrypt(byte[] in, int inOffset, byte[] out, int outOffset,
			int length) {
		// XOR is its own inverse, so decryption reuses encrypt and also advances the shared stream
		// position.
		return this.encrypt(in, inOffset, out, outOffset, length);
	}

	/**
	 * 加密一组数据
	 * 
	 * @param toEncrypt
	 * @return
	 */
	public byte[] encrypt(byte[] toEncrypt) {
		byte[] ret = new byte[toEncrypt.length];
		encrypt(toEncrypt, 0, ret, 0, toEncrypt.length);

		return ret;
	}

	/**
	 * 解密一组数据
	 * 
	 * @param toDecrypt
	 * @return
	 */
	public byte[] decrypt(byte[] toDecrypt) {
		byte[] ret = new byte[toDecrypt.length];
		decrypt(toDecrypt, 0, ret, 0, toDecrypt.length);

		return ret;
	}

}
