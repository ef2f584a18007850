/*
 * Builds arrays of distinct random ints in [0, total) by rejection: each draw is retried until the
 * HashSet accepts it as new.
 */
package net.jn.ole.utils;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class RandomUtil {
	/**
	 * 
	 * generateRandomArray:产生不重复的随机数数组 <br/>
	 * 
	 * @param total
	 *            是随机数范围的上限（生成的随机数小于该上限）
	 * @param count
	 *            是生成随机数的个数
	 * @return 随机数数组
	 */
	public static int[] generateRandomArray(int total, int count) {
		int[] randomArray = new int[count];
		Random random = new Random();
		Set<Integer> randomSet = new HashSet<Integer>();

		// When count exceeds total, the retry loop never ends once every value has been used; a
		// total of 0 or less makes nextInt throw.
		for (int i = 0; i < count; i++) {
			int randomNumber = random.nextInt(total);
			while (!randomSet.add(randomNumber)) {
				randomNumber = random.nextInt(total);
			}
			randomArray[i] = randomNumber;
		}

		return randomArray;
	}

	public static void main(String[] args) {
		for (int i = 0; i < 5; i++) {
			// Prints five sample arrays of five distinct values below 20.
			int[] randomArray = RandomUtil.generateRandomArray(20, 5);
			for (int a : randomArray) {
				System.out.print(a + " ");
			}
			System.out.println();
		}
	}

}
