package gg.draretix;

import java.io.UnsupportedEncodingException;

public class Crypter {

	/**
	 * Метод шифрует входящую строку и возвращает зашифрованный вариант
	 * 
	 * @param input
	 *            - исходные даннае
	 * @return - зашифрованные данные
	 * @throws UnsupportedEncodingException
	 */
	public String encrypt(String input) throws UnsupportedEncodingException {
		byte[] clearTextBytes = input.getBytes("UTF8");

		for (int i = 0; i < clearTextBytes.length; i++) {
			int offset = 7;
			if (i % 2 == 0) {
				offset = 14;
			}
			clearTextBytes[i] -= offset;
		}

		return new String(clearTextBytes, "UTF8");
	}

	/**
	 * Метод расшифровывает информацию, полученную с сайта
	 * 
	 * @param input
	 *            - исходные данные
	 * @return - расшифрованные данные
	 * @throws UnsupportedEncodingException
	 */
	public String decrypt(String input) throws UnsupportedEncodingException {
		byte[] clearTextBytes = input.getBytes("UTF8");

		for (int i = 0; i < clearTextBytes.length; i++) {
			int offset = 7;
			if (i % 2 == 0) {
				offset = 14;
			}
			clearTextBytes[i] += offset;
		}

		return new String(clearTextBytes, "UTF8");
	}
}
