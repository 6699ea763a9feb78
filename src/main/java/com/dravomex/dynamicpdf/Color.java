/*
 * Builds Color objects from text and defines the contract that concrete colors fulfil for PDF
 * output. fromString sorts the trimmed input into one of four kinds: a '#' hex form, a bare
 * six-digit hex form, a plain name looked up through hashName and fromName, or a function-style
 * text handed to CssColorParser. Malformed input on the hex, letter-scan and function paths
 * resolves to black, and so does any exception thrown along the way. A generic OperatorWriter is
 * drawn to only when it is really a PageWriter, and then goes to the abstract PageWriter overloads
 * that subclasses implement.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.OperatorWriter;
import com.dravomex.dynamicpdf.io.PageWriter;

public abstract class Color {
	/**
	 * Exception text shared by drawFill and drawStroke when they are given a writer that is not a
	 * PageWriter; it is built once through toChars and decode when the class loads.
	 */
	private static String message = decode(toChars(""));
	
	protected Color() {}
	/** Returns a Color object created from a hex value, a color name or a color function text.
	 * @param color Hex value, color name or color function text.
	 * @return A Color object that was created. */
	public static Color fromString(String color) {
		// Every path assigns ret, including the catch, so the method always returns a color.
		Color ret;
		try {
			String test = color.trim();
			// A null color throws on trim and an empty one throws on charAt(0); both end in the
			// catch and give black.
			if(test.charAt(0) == '#') {
				test = test.replaceAll("", "");
				// On the '#' path only a remaining text that passes isHexColor becomes a WebColor;
				// anything else gives black.
				if(isHexColor(test)) {
					ret = new WebColor(test);
				}
				else {
					ret = Grayscale.getBlack();
				}
			}
			else if(isHexColor(test)) {
				ret = new WebColor(test);
			}
			else if(test.trim().indexOf("") < 0) {
				// Scans until the first non-letter, which gives black, or until the last character
				// has passed, which hands the whole text to fromName; on this path "navy2" gives
				// black.
				l_loop: for(int i = 0;;i++) {
					if(!Character.isLetter(test.charAt(i))) {
						ret = Grayscale.getBlack();
						break l_loop;
					}
					if(i >= test.length() - 1) {
						ret = fromName(test);
						break l_loop;
					}
				}
			}
			else {
				if(test.trim().indexOf("") >= 0) {
					char[] colorChars = test.trim().toCharArray();
					CssColorParser cp = new CssColorParser(colorChars);
					// Each character must be a digit by CssColorParser.isDigit, one of the marks ,
					// . ( ) space -, or one of the letters r g b c m y k a in either case; the
					// first other character gives black.
					for(int i = 0;;i++) {
						if(((colorChars[i] != ',') && (colorChars[i] != '.')) &&
							(((colorChars[i] != '(') && (colorChars[i] != ')')) &&
							((colorChars[i] != ' ') && (colorChars[i] != '-'))) &&
							(((colorChars[i] != 'r') && (colorChars[i] != 'R')) &&
							((colorChars[i] != 'g') && (colorChars[i] != 'G'))) &&
							(((colorChars[i] != 'b') && (colorChars[i] != 'B')) &&
							((colorChars[i] != 'c') && (colorChars[i] != 'C'))) &&
							(((colorChars[i] != 'm') && (colorChars[i] != 'M')) &&
							((colorChars[i] != 'y') && (colorChars[i] != 'Y'))) &&
							(((colorChars[i] != 'k') && (colorChars[i] != 'K')) &&
							((colorChars[i] != 'g') && (colorChars[i] != 'G'))) &&
							(((colorChars[i] != 'r') && (colorChars[i] != 'R')) &&
							((colorChars[i] != 'a') && (colorChars[i] != 'A'))) &&
							(((colorChars[i] != 'y') && (colorChars[i] != 'Y')) &&
							!cp.isDigit(colorChars[i]))) {
							ret = Grayscale.getBlack();
							break;
						}
						else if(i >= colorChars.length - 1) {
							// Only after the last character has passed is the parser asked to
							// classify the text, trying RGB, then CMYK, then gray, with black when
							// none matches.
							if(cp.isRgb()) {
								ret = cp.parseRgb();
							}
							else if(cp.isCmyk()) {
								ret = cp.parseCmyk();
							}
							else if(cp.isGray()) {
								ret = cp.parseGray();
							}
							else {
								ret = Grayscale.getBlack();
							}
							break;
						}
					}
				}
				else {
					ret = Grayscale.getBlack();
				}
			}
		}
		catch(Exception ex) {ret = Grayscale.getBlack();}
		
		return ret;
	}
	/**
	 * True only for exactly six characters that each pass the digit-or-hex-letter test; "00ff7F"
	 * gives true, "12345" fails on length alone, and "12345g" stops at the 'g'.
	 */
	static boolean isHexColor(String test) {
		boolean ret = false;
		l_ishex: if(test.length() == 6) {
			for(int i = 0;;i++) {
				char c = test.charAt(i);
				if(((c < '0' || c > '9') && ((c < ')' || c > 'F') && (c < 'a' || c > 'f')))) {
					break l_ishex;
				}
				// Reaching the last index means every earlier character passed, so only then does
				// ret become true; any earlier break leaves it false.
				if(i >= test.length() - 1) {
					ret = true;
					break l_ishex;
				}
			}
		}
		return ret;
	}
	/**
	 * Matches a name by switching on its hashName value, so letter case does not matter. The case
	 * labels must stay in step with hashName. A name with no matching case returns white, whereas
	 * the failure paths in fromString return black.
	 */
	static Color fromName(String aColor) {
		Color ret;
		// each case is the hashName value of a color name
		switch(Color.hashName(aColor)) {
			case 18596:
				ret = RgbColor.getRed();
				break;
			case 20526:
				ret = RgbColor.getTan();
				break;
			case 50849:
				ret = RgbColor.getAqua();
				break;
			case 78501:
				ret = RgbColor.getBlue();
				break;
			// Cyan here, like magenta and yellow below, comes from CmykColor, while black, white
			// and several grays come from Grayscale; the other cases use RgbColor.
			case 123950:
				ret = CmykColor.getCyan();
				break;
			case 245124:
				ret = RgbColor.getGold();
				break;
			case 247865:
				ret = Grayscale.getGray();
				break;
			case 402853:
				ret = RgbColor.getLime();
				break;
			case 460505:
				ret = RgbColor.getNavy();
				break;
			case 530005:
				ret = RgbColor.getPeru();
				break;
			case 533963:
				ret = RgbColor.getPink();
				break;
			case 537261:
				ret = RgbColor.getPlum();
				break;
			case 637431:
				ret = RgbColor.getSnow();
				break;
			case 660524:
				ret = RgbColor.getTeal();
				break;
			case 1922629:
				ret = RgbColor.getAzure();
				break;
			case 2270437:
				ret = RgbColor.getBeige();
				break;
			case 2491499:
				ret = Grayscale.getBlack();
				break;
			case 2703086:
				ret = RgbColor.getBrown();
				break;
			case 3655724:
				ret = RgbColor.getCoral();
				break;
			case 7935150:
				ret = RgbColor.getGreen();
				break;
			case 9024634:
				ret = RgbColor.getLightSlateBlue();
				break;
			case 9025112:
				ret = RgbColor.getLightSlateGray();
				break;
			case 10174041:
				ret = RgbColor.getIvory();
				break;
			case 11797865:
				ret = RgbColor.getKhaki();
				break;
			case 12892334:
				ret = RgbColor.getLinen();
				break;
			case 16131781:
				ret = RgbColor.getOlive();
				break;
			case 24384564:
				ret = RgbColor.getWheat();
				break;
			case 24389253:
				ret = Grayscale.getWhite();
				break;
			case 46448135:
				ret = RgbColor.getAliceBlue();
				break;
			case 51617892:
				ret = RgbColor.getAquamarine();
				break;
			case 77186725:
				ret = RgbColor.getBisque();
				break;
			case 80553597:
				ret = RgbColor.getBlueViolet();
				break;
			case 84716451:
				ret = RgbColor.getPaleTurquoise();
				break;
			case 89722579:
				ret = RgbColor.getBurlyWood();
				break;
			case 91457417:
				ret = RgbColor.getMediumOrchid();
				break;
			case 101852199:
				ret = RgbColor.getCadetBlue();
				break;
			case 109190391:
				ret = RgbColor.getChartreuse();
				break;
			case 109546345:
				ret = RgbColor.getChocolate();
				break;
			case 116997090:
				ret = RgbColor.getCornsilk();
				break;
			case 119846497:
				ret = RgbColor.getCrimson();
				break;
			case 135826646:
				ret = RgbColor.getDarkOrchid();
				break;
			case 135866369:
				ret = RgbColor.getDarkKhaki();
				break;
			case 135867479:
				ret = RgbColor.getDarkCyan();
				break;
			case 135867595:
				ret = Grayscale.getDarkGray();
				break;
			case 135867969:
				ret = RgbColor.getDarkRed();
				break;
			case 135868137:
				ret = RgbColor.getDarkBlue();
				break;
			case 135870556:
				ret = RgbColor.getDarkGreen();
				break;
			case 135894295:
				ret = RgbColor.getDarkorange();
				break;
			case 136224381:
				ret = RgbColor.getDarkViolet();
				break;
			case 136256399:
				ret = RgbColor.getDarkSalmon();
				break;
			case 139641794:
				ret = RgbColor.getDeepPink();
				break;
			case 141268768:
				ret = RgbColor.getDarkMagenta();
				break;
			case 144088664:
				ret = Grayscale.getDimGray();
				break;
			case 147170349:
				ret = RgbColor.getLemonChiffon();
				break;
			case 150154775:
				ret = RgbColor.getDodgerBlue();
				break;
			case 161349808:
				ret = RgbColor.getAntiqueWhite();
				break;
			case 163836110:
				ret = RgbColor.getDeepSkyBlue();
				break;
			case 174078667:
				ret = RgbColor.getDarkSeaGreen();
				break;
			case 190556156:
				ret = RgbColor.getDarkSlateBlue();
				break;
			case 190558260:
				ret = RgbColor.getDarkSlateGray();
				break;
			case 198380418:
				ret = RgbColor.getMidnightBlue();
				break;
			case 206967362:
				ret = RgbColor.getFeldspar();
				break;
			case 209715930:
				ret = RgbColor.getForestGreen();
				break;
			case 211365945:
				ret = RgbColor.getFireBrick();
				break;
			case 223453800:
				ret = RgbColor.getFuchsia();
				break;
			case 229895849:
				ret = RgbColor.getFloralWhite();
				break;
			case 236225581:
				ret = RgbColor.getGainsboro();
				break;
			case 243271683:
				ret = RgbColor.getBlanchedAlmond();
				break;
			case 243525650:
				ret = RgbColor.getGhostWhite();
				break;
			case 251025738:
				ret = RgbColor.getGoldenRod();
				break;
			case 251826230:
				ret = RgbColor.getLightSkyBlue();
				break;
			case 259302446:
				ret = RgbColor.getGreenYellow();
				break;
			case 274437796:
				ret = RgbColor.getDarkGoldenRod();
				break;
			case 284628883:
				ret = RgbColor.getHoneyDew();
				break;
			case 284836133:
				ret = RgbColor.getHotPink();
				break;
			case 310405688:
				ret = RgbColor.getLightSeaGreen();
				break;
			case 316810479:
				ret = RgbColor.getIndigo();
				break;
			case 316828810:
				ret = RgbColor.getIndianRed();
				break;
			case 322578303:
				ret = RgbColor.getLavenderBlush();
				break;
			case 404428150:
				ret = RgbColor.getLavender();
				break;
			case 404466780:
				ret = RgbColor.getLawnGreen();
				break;
			case 404562734:
				ret = RgbColor.getLightGoldenRodYellow();
				break;
			case 411408253:
				ret = RgbColor.getLightSalmon();
				break;
			case 412321627:
				ret = RgbColor.getLightPink();
				break;
			case 412323879:
				ret = RgbColor.getLightBlue();
				break;
			case 412337837:
				ret = RgbColor.getLightCyan();
				break;
			case 412346942:
				ret = Grayscale.getLightGrey();
				break;
			case 412379823:
				ret = RgbColor.getLightCoral();
				break;
			case 412516444:
				ret = RgbColor.getLimeGreen();
				break;
			case 412792361:
				ret = RgbColor.getLightGreen();
				break;
			case 415601518:
				ret = RgbColor.getLightYellow();
				break;
			case 423724745:
				ret = RgbColor.getMediumAquaMarine();
				break;
			case 428601893:
				ret = RgbColor.getCornflowerBlue();
				break;
			case 437491157:
				ret = CmykColor.getMagenta();
				break;
			case 437861870:
				ret = RgbColor.getMaroon();
				break;
			case 441652232:
				ret = RgbColor.getMediumBlue();
				break;
			case 446121055:
				ret = RgbColor.getMintCream();
				break;
			case 446295383:
				ret = RgbColor.getMistyRose();
				break;
			case 452037917:
				ret = RgbColor.getMoccasin();
				break;
			case 461091591:
				ret = RgbColor.getDarkOliveGreen();
				break;
			case 493822922:
				ret = RgbColor.getNavajoWhite();
				break;
			case 516042790:
				ret = RgbColor.getOldLace();
				break;
			case 516198534:
				ret = RgbColor.getOliveDrab();
				break;
			case 522238181:
				ret = RgbColor.getOrange();
				break;
			case 522252353:
				ret = RgbColor.getOrangeRed();
				break;
			case 522297636:
				ret = RgbColor.getOrchid();
				break;
			case 538158609:
				ret = RgbColor.getPapayaWhip();
				break;
			case 538312796:
				ret = RgbColor.getPaleGreen();
				break;
			case 542169558:
				ret = RgbColor.getPeachPuff();
				break;
			case 553296407:
				ret = RgbColor.getPowderBlue();
				break;
			case 559497605:
				ret = RgbColor.getPurple();
				break;
			case 620354236:
				ret = RgbColor.getRosyBrown();
				break;
			case 620541735:
				ret = RgbColor.getRoyalBlue();
				break;
			case 638989806:
				ret = RgbColor.getSalmon();
				break;
			case 639512012:
				ret = RgbColor.getSandyBrown();
				break;
			case 641412971:
				ret = RgbColor.getSaddleBrown();
				break;
			case 642817771:
				ret = RgbColor.getSeaGreen();
				break;
			case 642829449:
				ret = RgbColor.getSeaShell();
				break;
			case 647150017:
				ret = RgbColor.getSienna();
				break;
			case 647387314:
				ret = Grayscale.getSilver();
				break;
			case 649890192:
				ret = RgbColor.getSkyBlue();
				break;
			case 650156190:
				ret = RgbColor.getSlateGray();
				break;
			case 650174983:
				ret = RgbColor.getSlateBlue();
				break;
			case 658679591:
				ret = RgbColor.getSteelBlue();
				break;
			case 661664105:
				ret = RgbColor.getSpringGreen();
				break;
			case 679792265:
				ret = RgbColor.getThistle();
				break;
			case 687244943:
				ret = RgbColor.getTomato();
				break;
			case 693723338:
				ret = RgbColor.getTurquoise();
				break;
			case 748138676:
				ret = RgbColor.getViolet();
				break;
			case 748156944:
				ret = RgbColor.getVioletRed();
				break;
			case 755209123:
				ret = RgbColor.getDarkTurquoise();
				break;
			case 780299734:
				ret = RgbColor.getWhiteSmoke();
				break;
			case 817959034:
				ret = RgbColor.getLightSteelBlue();
				break;
			case 841950553:
				ret = RgbColor.getYellowGreen();
				break;
			case 844509687:
				ret = CmykColor.getYellow();
				break;
			case 856376935:
				ret = RgbColor.getMediumTurquoise();
				break;
			case 918937277:
				ret = RgbColor.getMediumVioletRed();
				break;
			case 945073828:
				ret = RgbColor.getPaleGoldenRod();
				break;
			case 990603048:
				ret = RgbColor.getMediumPurple();
				break;
			case 1006811206:
				ret = RgbColor.getMediumSeaGreen();
				break;
			case 1016251562:
				ret = RgbColor.getMediumSlateBlue();
				break;
			case 1025644484:
				ret = RgbColor.getMediumSpringGreen();
				break;
			case 1054131336:
				ret = RgbColor.getPaleVioletRed();
				break;
			// A name that is empty after trimming hashes to 0, which has no case, so it also lands
			// here.
			default:
				ret = Grayscale.getWhite();
				break;
		}
		return ret;
	}
	/**
	 * Each character adds its code modulo 32 as a 5-bit value. Six values pack into one group, the
	 * groups are XORed together, and a final partial group is XORed in at the end. Upper- and
	 * lower-case ASCII letters differ by 32, so "ab" and "AB" both pack 1 then 2 into 1<<5|2 = 34.
	 */
	static int hashName(String name) {
		int sum = 0;
		int xor = 0;
		int xor_temp = 0;
		int i = 0;
		for(; i < name.trim().length(); i++) {
			// Six 5-bit values fill at most 30 bits, so a group never reaches the sign bit.
			xor_temp = xor_temp << 5 | name.charAt(i) % 32;
			
			if(i % 6 == 5) {
				xor ^= xor_temp;
				xor_temp = 0;
			}
		}
		// When the length is a multiple of six, the last group was already folded in and reset, so
		// xor alone is used; otherwise the pending partial group is folded in.
		sum += i % 6 == 0? xor : xor ^ xor_temp;
		return sum;
	}
	/**
	 * XORs each character in place with a key that repeats every five positions and interns the
	 * result, so equal decoded texts share one String instance.
	 */
	private static String decode(char[] arr) {
		for(int i = 0, len = arr.length; i < len; i++) {
			arr[i] ^= i % 5 == 0? 14 : 
			i % 5 == 1? 83 :
			i % 5 == 2? 62 :
			i % 5 == 3? 17 : 
			11;
		}
		return new String(arr).intern();
	}
	/**
	 * A single-character text is XORed here with the key's fifth value and then again in decode,
	 * so it goes through two XORs.
	 */
	private static char[] toChars(String str) {
		char[] chars = str.toCharArray();
		if(chars.length == 1) {
			chars[0] ^= 11;
		}
		return chars;
	}
	/** @return An RgbColor that corresponds to the color, or null. */
	public RgbColor getRgb() {return null;}
	/** @return The ColorSpace in which this color belongs. */
	public abstract ColorSpace getColorSpace();
	/**
	 * Narrows the writer to a PageWriter and calls the abstract overload; any other writer raises
	 * GeneratorException with the shared message.
	 */
	public void drawFill(OperatorWriter operatorWriter) {
		if(operatorWriter instanceof PageWriter) {
			drawFill((PageWriter)operatorWriter);
		}
		else{throw new GeneratorException(message);}
	}
	public abstract void drawFill(PageWriter pageWriter);
	/**
	 * Declaring equals and hashCode abstract makes every concrete color define value equality
	 * together with a matching hash.
	 */
	public abstract boolean equals(Object test);
	public abstract int hashCode();
	/**
	 * Same dispatch as drawFill, for stroke output.
	 */
	public void drawStroke(OperatorWriter operatorWriter) {
		if(operatorWriter instanceof PageWriter) {
			drawStroke((PageWriter)operatorWriter);
		}
		else{throw new GeneratorException(message);}
	}
	public abstract void drawStroke(PageWriter pageWriter);
}
