package me.SelsaVo.bwb;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

// DNA cipher: the key orders the bases and chooses a mask; each character of a page, masked, is written as eight
// bases of two bits each
public class GenenCrypt {
    private final List<Character> bases = Arrays.asList('A', 'C', 'G', 'T');
    private final int mask;

    public GenenCrypt(String key) {
	// The key must be a decimal int, or parseInt throws. The shuffle draws from random before the
	// mask does, so the same key always gives the same order and mask.
	Random random = new Random(Integer.parseInt(key));
	Collections.shuffle(bases, random);
	mask = random.nextInt(65536);
    }

    public String encrypt(String page) {
	StringBuilder strand = new StringBuilder();
	for (char c : page.toCharArray()) {
	    // Eight two-bit steps cover all 16 bits of the char, highest first, so 11 characters
	    // become 88 bases.
	    for (int shift = 14; shift >= 0; shift -= 2) {
		strand.append(bases.get(((c ^ mask) >> shift) & 3));
	    }
	}
	return strand.toString();
    }
}
