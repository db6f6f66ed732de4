/*
 * Returns a random int from 0 up to, but excluding, length.
 */
package com.cynovio.utils;

import java.util.Random;

/**
 * 随机数工具类
 * 
 */
public class RandomUtil {

	
	public static int getRandomNumber(int length) {
		return new Random().nextInt(length);
	}

}
