package me.SelsaVo.bwb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

// Substitution cipher: the key shuffles the printable characters into a ring, and each of them in a page is
// replaced by the one after it in the ring; other characters, such as line breaks, stay
public class SubCipher {
    public String encrypt(String page, String key) {
	List<Character> ring = new ArrayList<Character>();
	// ' ' to '~' are the 95 printable ASCII characters; the last one wraps to the first.
	for (char c = ' '; c <= '~'; c++) {
	    ring.add(c);
	}
	// The key must be a decimal int, and the same key always gives the same ring.
	Collections.shuffle(ring, new Random(Integer.parseInt(key)));
	StringBuilder ciphered = new StringBuilder();
	for (char c : page.toCharArray()) {
	    int x = ring.indexOf(c);
	    ciphered.append(x < 0 ? c : ring.get((x + 1) % ring.size()));
	}
	return ciphered.toString();
    }
}
