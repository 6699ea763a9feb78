package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.OperatorWriter;

/**
 * Represents a color in the DeviceRGB color space.
 */
public class RgbColor extends DeviceColor {

    private final float red;
    private final float green;
    private final float blue;

    /**
     * Creates an RGB color from components between 0 and 1.
     */
    public RgbColor(float red, float green, float blue) {
        // Components are kept as given, with no clamping to 0 to 1.
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * Creates an RGB color from components between 0 and 255.
     */
    public RgbColor(int red, int green, int blue) {
        // e.g. 128 gives 128 / 255, about 0.502. 255 gives exactly 1, so new RgbColor(255, 0, 0)
        // equals new RgbColor(1f, 0f, 0f).
        this(red / 255f, green / 255f, blue / 255f);
    }

    /** @return The red component, 0 to 1. */
    public float getR() {
        return red;
    }

    /** @return The green component, 0 to 1. */
    public float getG() {
        return green;
    }

    /** @return The blue component, 0 to 1. */
    public float getB() {
        return blue;
    }

    @Override
    public ColorSpace getColorSpace() {
        return ColorSpace.getDeviceRgb();
    }

    @Override
    public RgbColor getRgb() {
        // An RGB color converts to itself with no copy.
        return this;
    }

    @Override
    public int getComponents() {
        return 3;
    }

    /**
     * The fill color uses the lowercase rg operator and the stroke color the uppercase RG
     * operator.
     */
    @Override
    public void drawFill(OperatorWriter writer) {
        writer.write_rg_(this);
    }

    @Override
    public void drawStroke(OperatorWriter writer) {
        writer.write_RG(this);
    }

    /**
     * Writes the three components as a PDF array, e.g. [1 0 0] for red.
     */
    @Override
    public void drawArray(DocumentWriter writer) {
        writer.writeArrayOpen();
        writer.writeNumber(red);
        writer.writeNumber(green);
        writer.writeNumber(blue);
        writer.writeArrayClose();
    }

    /**
     * Appends the components, then " rg", in the same order as the fill operator.
     */
    @Override
    public void toStringBuffer(StringBuffer buffer) {
        appendFraction(buffer, red);
        buffer.append(' ');
        appendFraction(buffer, green);
        buffer.append(' ');
        appendFraction(buffer, blue);
        buffer.append(" rg");
    }

    /**
     * Components are compared exactly as floats. Two colors that differ only by float rounding are
     * not equal.
     */
    @Override
    public boolean equals(Object test) {
        if (!(test instanceof RgbColor)) {
            return false;
        }
        RgbColor other = (RgbColor) test;
        return other.red == red && other.green == green && other.blue == blue;
    }

    /**
     * Each component is scaled to 0 to 255, truncated and packed into 8 bits, e.g. red gives
     * 0xFF0000. Values outside 0 to 1 spill into the other bits. Equal colors still always hash
     * alike.
     */
    @Override
    public int hashCode() {
        return ((int) (red * 255) << 16) | ((int) (green * 255) << 8) | (int) (blue * 255);
    }

    /** @return The AliceBlue color (#F0F8FF). */
    public static RgbColor getAliceBlue() {
        // Each named getter builds a new instance per call, so compare named colors with equals,
        // not ==.
        return new RgbColor(240, 248, 255);
    }

    /** @return The AntiqueWhite color (#FAEBD7). */
    public static RgbColor getAntiqueWhite() {
        return new RgbColor(250, 235, 215);
    }

    /** @return The Aqua color (#00FFFF). */
    public static RgbColor getAqua() {
        return new RgbColor(0, 255, 255);
    }

    /** @return The Aquamarine color (#7FFFD4). */
    public static RgbColor getAquamarine() {
        return new RgbColor(127, 255, 212);
    }

    /** @return The Azure color (#F0FFFF). */
    public static RgbColor getAzure() {
        return new RgbColor(240, 255, 255);
    }

    /** @return The Beige color (#F5F5DC). */
    public static RgbColor getBeige() {
        return new RgbColor(245, 245, 220);
    }

    /** @return The Bisque color (#FFE4C4). */
    public static RgbColor getBisque() {
        return new RgbColor(255, 228, 196);
    }

    /** @return The Black color (#000000). */
    public static RgbColor getBlack() {
        return new RgbColor(0, 0, 0);
    }

    /** @return The BlanchedAlmond color (#FFEBCD). */
    public static RgbColor getBlanchedAlmond() {
        return new RgbColor(255, 235, 205);
    }

    /** @return The Blue color (#0000FF). */
    public static RgbColor getBlue() {
        return new RgbColor(0, 0, 255);
    }

    /** @return The BlueViolet color (#8A2BE2). */
    public static RgbColor getBlueViolet() {
        return new RgbColor(138, 43, 226);
    }

    /** @return The Brown color (#A52A2A). */
    public static RgbColor getBrown() {
        return new RgbColor(165, 42, 42);
    }

    /** @return The BurlyWood color (#DEB887). */
    public static RgbColor getBurlyWood() {
        return new RgbColor(222, 184, 135);
    }

    /** @return The CadetBlue color (#5F9EA0). */
    public static RgbColor getCadetBlue() {
        return new RgbColor(95, 158, 160);
    }

    /** @return The Chartreuse color (#7FFF00). */
    public static RgbColor getChartreuse() {
        return new RgbColor(127, 255, 0);
    }

    /** @return The Chocolate color (#D2691E). */
    public static RgbColor getChocolate() {
        return new RgbColor(210, 105, 30);
    }

    /** @return The Coral color (#FF7F50). */
    public static RgbColor getCoral() {
        return new RgbColor(255, 127, 80);
    }

    /** @return The CornflowerBlue color (#6495ED). */
    public static RgbColor getCornflowerBlue() {
        return new RgbColor(100, 149, 237);
    }

    /** @return The Cornsilk color (#FFF8DC). */
    public static RgbColor getCornsilk() {
        return new RgbColor(255, 248, 220);
    }

    /** @return The Crimson color (#DC143C). */
    public static RgbColor getCrimson() {
        return new RgbColor(220, 20, 60);
    }

    /** @return The DarkBlue color (#00008B). */
    public static RgbColor getDarkBlue() {
        return new RgbColor(0, 0, 139);
    }

    /** @return The DarkCyan color (#008B8B). */
    public static RgbColor getDarkCyan() {
        return new RgbColor(0, 139, 139);
    }

    /** @return The DarkGoldenRod color (#B8860B). */
    public static RgbColor getDarkGoldenRod() {
        return new RgbColor(184, 134, 11);
    }

    /** @return The DarkGreen color (#006400). */
    public static RgbColor getDarkGreen() {
        return new RgbColor(0, 100, 0);
    }

    /** @return The DarkKhaki color (#BDB76B). */
    public static RgbColor getDarkKhaki() {
        return new RgbColor(189, 183, 107);
    }

    /** @return The DarkMagenta color (#8B008B). */
    public static RgbColor getDarkMagenta() {
        return new RgbColor(139, 0, 139);
    }

    /** @return The DarkOliveGreen color (#556B2F). */
    public static RgbColor getDarkOliveGreen() {
        return new RgbColor(85, 107, 47);
    }

    /** @return The DarkOrchid color (#9932CC). */
    public static RgbColor getDarkOrchid() {
        return new RgbColor(153, 50, 204);
    }

    /** @return The DarkRed color (#8B0000). */
    public static RgbColor getDarkRed() {
        return new RgbColor(139, 0, 0);
    }

    /** @return The DarkSalmon color (#E9967A). */
    public static RgbColor getDarkSalmon() {
        return new RgbColor(233, 150, 122);
    }

    /** @return The DarkSeaGreen color (#8FBC8F). */
    public static RgbColor getDarkSeaGreen() {
        return new RgbColor(143, 188, 143);
    }

    /** @return The DarkSlateBlue color (#483D8B). */
    public static RgbColor getDarkSlateBlue() {
        return new RgbColor(72, 61, 139);
    }

    /** @return The DarkSlateGray color (#2F4F4F). */
    public static RgbColor getDarkSlateGray() {
        return new RgbColor(47, 79, 79);
    }

    /** @return The DarkTurquoise color (#00CED1). */
    public static RgbColor getDarkTurquoise() {
        return new RgbColor(0, 206, 209);
    }

    /** @return The DarkViolet color (#9400D3). */
    public static RgbColor getDarkViolet() {
        return new RgbColor(148, 0, 211);
    }

    /** @return The Darkorange color (#FF8C00). */
    public static RgbColor getDarkorange() {
        return new RgbColor(255, 140, 0);
    }

    /** @return The DeepPink color (#FF1493). */
    public static RgbColor getDeepPink() {
        return new RgbColor(255, 20, 147);
    }

    /** @return The DeepSkyBlue color (#00BFFF). */
    public static RgbColor getDeepSkyBlue() {
        return new RgbColor(0, 191, 255);
    }

    /** @return The DodgerBlue color (#1E90FF). */
    public static RgbColor getDodgerBlue() {
        return new RgbColor(30, 144, 255);
    }

    /** @return The Feldspar color (#D19275). */
    public static RgbColor getFeldspar() {
        return new RgbColor(209, 146, 117);
    }

    /** @return The FireBrick color (#B22222). */
    public static RgbColor getFireBrick() {
        return new RgbColor(178, 34, 34);
    }

    /** @return The FloralWhite color (#FFFAF0). */
    public static RgbColor getFloralWhite() {
        return new RgbColor(255, 250, 240);
    }

    /** @return The ForestGreen color (#228B22). */
    public static RgbColor getForestGreen() {
        return new RgbColor(34, 139, 34);
    }

    /** @return The Fuchsia color (#FF00FF). */
    public static RgbColor getFuchsia() {
        return new RgbColor(255, 0, 255);
    }

    /** @return The Gainsboro color (#DCDCDC). */
    public static RgbColor getGainsboro() {
        return new RgbColor(220, 220, 220);
    }

    /** @return The GhostWhite color (#F8F8FF). */
    public static RgbColor getGhostWhite() {
        return new RgbColor(248, 248, 255);
    }

    /** @return The Gold color (#FFD700). */
    public static RgbColor getGold() {
        return new RgbColor(255, 215, 0);
    }

    /** @return The GoldenRod color (#DAA520). */
    public static RgbColor getGoldenRod() {
        return new RgbColor(218, 165, 32);
    }

    /** @return The Green color (#008000). */
    public static RgbColor getGreen() {
        return new RgbColor(0, 128, 0);
    }

    /** @return The GreenYellow color (#ADFF2F). */
    public static RgbColor getGreenYellow() {
        return new RgbColor(173, 255, 47);
    }

    /** @return The HoneyDew color (#F0FFF0). */
    public static RgbColor getHoneyDew() {
        return new RgbColor(240, 255, 240);
    }

    /** @return The HotPink color (#FF69B4). */
    public static RgbColor getHotPink() {
        return new RgbColor(255, 105, 180);
    }

    /** @return The IndianRed color (#CD5C5C). */
    public static RgbColor getIndianRed() {
        return new RgbColor(205, 92, 92);
    }

    /** @return The Indigo color (#4B0082). */
    public static RgbColor getIndigo() {
        return new RgbColor(75, 0, 130);
    }

    /** @return The Ivory color (#FFFFF0). */
    public static RgbColor getIvory() {
        return new RgbColor(255, 255, 240);
    }

    /** @return The Khaki color (#F0E68C). */
    public static RgbColor getKhaki() {
        return new RgbColor(240, 230, 140);
    }

    /** @return The Lavender color (#E6E6FA). */
    public static RgbColor getLavender() {
        return new RgbColor(230, 230, 250);
    }

    /** @return The LavenderBlush color (#FFF0F5). */
    public static RgbColor getLavenderBlush() {
        return new RgbColor(255, 240, 245);
    }

    /** @return The LawnGreen color (#7CFC00). */
    public static RgbColor getLawnGreen() {
        return new RgbColor(124, 252, 0);
    }

    /** @return The LemonChiffon color (#FFFACD). */
    public static RgbColor getLemonChiffon() {
        return new RgbColor(255, 250, 205);
    }

    /** @return The LightBlue color (#ADD8E6). */
    public static RgbColor getLightBlue() {
        return new RgbColor(173, 216, 230);
    }

    /** @return The LightCoral color (#F08080). */
    public static RgbColor getLightCoral() {
        return new RgbColor(240, 128, 128);
    }

    /** @return The LightCyan color (#E0FFFF). */
    public static RgbColor getLightCyan() {
        return new RgbColor(224, 255, 255);
    }

    /** @return The LightGoldenRodYellow color (#FAFAD2). */
    public static RgbColor getLightGoldenRodYellow() {
        return new RgbColor(250, 250, 210);
    }

    /** @return The LightGreen color (#90EE90). */
    public static RgbColor getLightGreen() {
        return new RgbColor(144, 238, 144);
    }

    /** @return The LightGrey color (#D3D3D3). */
    public static RgbColor getLightGrey() {
        return new RgbColor(211, 211, 211);
    }

    /** @return The LightPink color (#FFB6C1). */
    public static RgbColor getLightPink() {
        return new RgbColor(255, 182, 193);
    }

    /** @return The LightSalmon color (#FFA07A). */
    public static RgbColor getLightSalmon() {
        return new RgbColor(255, 160, 122);
    }

    /** @return The LightSeaGreen color (#20B2AA). */
    public static RgbColor getLightSeaGreen() {
        return new RgbColor(32, 178, 170);
    }

    /** @return The LightSkyBlue color (#87CEFA). */
    public static RgbColor getLightSkyBlue() {
        return new RgbColor(135, 206, 250);
    }

    /** @return The LightSlateBlue color (#8470FF). */
    public static RgbColor getLightSlateBlue() {
        return new RgbColor(132, 112, 255);
    }

    /** @return The LightSlateGray color (#778899). */
    public static RgbColor getLightSlateGray() {
        return new RgbColor(119, 136, 153);
    }

    /** @return The LightSteelBlue color (#B0C4DE). */
    public static RgbColor getLightSteelBlue() {
        return new RgbColor(176, 196, 222);
    }

    /** @return The LightYellow color (#FFFFE0). */
    public static RgbColor getLightYellow() {
        return new RgbColor(255, 255, 224);
    }

    /** @return The Lime color (#00FF00). */
    public static RgbColor getLime() {
        return new RgbColor(0, 255, 0);
    }

    /** @return The LimeGreen color (#32CD32). */
    public static RgbColor getLimeGreen() {
        return new RgbColor(50, 205, 50);
    }

    /** @return The Linen color (#FAF0E6). */
    public static RgbColor getLinen() {
        return new RgbColor(250, 240, 230);
    }

    /** @return The Maroon color (#800000). */
    public static RgbColor getMaroon() {
        return new RgbColor(128, 0, 0);
    }

    /** @return The MediumAquaMarine color (#66CDAA). */
    public static RgbColor getMediumAquaMarine() {
        return new RgbColor(102, 205, 170);
    }

    /** @return The MediumBlue color (#0000CD). */
    public static RgbColor getMediumBlue() {
        return new RgbColor(0, 0, 205);
    }

    /** @return The MediumOrchid color (#BA55D3). */
    public static RgbColor getMediumOrchid() {
        return new RgbColor(186, 85, 211);
    }

    /** @return The MediumPurple color (#9370DB). */
    public static RgbColor getMediumPurple() {
        return new RgbColor(147, 112, 219);
    }

    /** @return The MediumSeaGreen color (#3CB371). */
    public static RgbColor getMediumSeaGreen() {
        return new RgbColor(60, 179, 113);
    }

    /** @return The MediumSlateBlue color (#7B68EE). */
    public static RgbColor getMediumSlateBlue() {
        return new RgbColor(123, 104, 238);
    }

    /** @return The MediumSpringGreen color (#00FA9A). */
    public static RgbColor getMediumSpringGreen() {
        return new RgbColor(0, 250, 154);
    }

    /** @return The MediumTurquoise color (#48D1CC). */
    public static RgbColor getMediumTurquoise() {
        return new RgbColor(72, 209, 204);
    }

    /** @return The MediumVioletRed color (#C71585). */
    public static RgbColor getMediumVioletRed() {
        return new RgbColor(199, 21, 133);
    }

    /** @return The MidnightBlue color (#191970). */
    public static RgbColor getMidnightBlue() {
        return new RgbColor(25, 25, 112);
    }

    /** @return The MintCream color (#F5FFFA). */
    public static RgbColor getMintCream() {
        return new RgbColor(245, 255, 250);
    }

    /** @return The MistyRose color (#FFE4E1). */
    public static RgbColor getMistyRose() {
        return new RgbColor(255, 228, 225);
    }

    /** @return The Moccasin color (#FFE4B5). */
    public static RgbColor getMoccasin() {
        return new RgbColor(255, 228, 181);
    }

    /** @return The NavajoWhite color (#FFDEAD). */
    public static RgbColor getNavajoWhite() {
        return new RgbColor(255, 222, 173);
    }

    /** @return The Navy color (#000080). */
    public static RgbColor getNavy() {
        return new RgbColor(0, 0, 128);
    }

    /** @return The OldLace color (#FDF5E6). */
    public static RgbColor getOldLace() {
        return new RgbColor(253, 245, 230);
    }

    /** @return The Olive color (#808000). */
    public static RgbColor getOlive() {
        return new RgbColor(128, 128, 0);
    }

    /** @return The OliveDrab color (#6B8E23). */
    public static RgbColor getOliveDrab() {
        return new RgbColor(107, 142, 35);
    }

    /** @return The Orange color (#FFA500). */
    public static RgbColor getOrange() {
        return new RgbColor(255, 165, 0);
    }

    /** @return The OrangeRed color (#FF4500). */
    public static RgbColor getOrangeRed() {
        return new RgbColor(255, 69, 0);
    }

    /** @return The Orchid color (#DA70D6). */
    public static RgbColor getOrchid() {
        return new RgbColor(218, 112, 214);
    }

    /** @return The PaleGoldenRod color (#EEE8AA). */
    public static RgbColor getPaleGoldenRod() {
        return new RgbColor(238, 232, 170);
    }

    /** @return The PaleGreen color (#98FB98). */
    public static RgbColor getPaleGreen() {
        return new RgbColor(152, 251, 152);
    }

    /** @return The PaleTurquoise color (#AFEEEE). */
    public static RgbColor getPaleTurquoise() {
        return new RgbColor(175, 238, 238);
    }

    /** @return The PaleVioletRed color (#DB7093). */
    public static RgbColor getPaleVioletRed() {
        return new RgbColor(219, 112, 147);
    }

    /** @return The PapayaWhip color (#FFEFD5). */
    public static RgbColor getPapayaWhip() {
        return new RgbColor(255, 239, 213);
    }

    /** @return The PeachPuff color (#FFDAB9). */
    public static RgbColor getPeachPuff() {
        return new RgbColor(255, 218, 185);
    }

    /** @return The Peru color (#CD853F). */
    public static RgbColor getPeru() {
        return new RgbColor(205, 133, 63);
    }

    /** @return The Pink color (#FFC0CB). */
    public static RgbColor getPink() {
        return new RgbColor(255, 192, 203);
    }

    /** @return The Plum color (#DDA0DD). */
    public static RgbColor getPlum() {
        return new RgbColor(221, 160, 221);
    }

    /** @return The PowderBlue color (#B0E0E6). */
    public static RgbColor getPowderBlue() {
        return new RgbColor(176, 224, 230);
    }

    /** @return The Purple color (#800080). */
    public static RgbColor getPurple() {
        return new RgbColor(128, 0, 128);
    }

    /** @return The Red color (#FF0000). */
    public static RgbColor getRed() {
        return new RgbColor(255, 0, 0);
    }

    /** @return The RosyBrown color (#BC8F8F). */
    public static RgbColor getRosyBrown() {
        return new RgbColor(188, 143, 143);
    }

    /** @return The RoyalBlue color (#4169E1). */
    public static RgbColor getRoyalBlue() {
        return new RgbColor(65, 105, 225);
    }

    /** @return The SaddleBrown color (#8B4513). */
    public static RgbColor getSaddleBrown() {
        return new RgbColor(139, 69, 19);
    }

    /** @return The Salmon color (#FA8072). */
    public static RgbColor getSalmon() {
        return new RgbColor(250, 128, 114);
    }

    /** @return The SandyBrown color (#F4A460). */
    public static RgbColor getSandyBrown() {
        return new RgbColor(244, 164, 96);
    }

    /** @return The SeaGreen color (#2E8B57). */
    public static RgbColor getSeaGreen() {
        return new RgbColor(46, 139, 87);
    }

    /** @return The SeaShell color (#FFF5EE). */
    public static RgbColor getSeaShell() {
        return new RgbColor(255, 245, 238);
    }

    /** @return The Sienna color (#A0522D). */
    public static RgbColor getSienna() {
        return new RgbColor(160, 82, 45);
    }

    /** @return The SkyBlue color (#87CEEB). */
    public static RgbColor getSkyBlue() {
        return new RgbColor(135, 206, 235);
    }

    /** @return The SlateBlue color (#6A5ACD). */
    public static RgbColor getSlateBlue() {
        return new RgbColor(106, 90, 205);
    }

    /** @return The SlateGray color (#708090). */
    public static RgbColor getSlateGray() {
        return new RgbColor(112, 128, 144);
    }

    /** @return The Snow color (#FFFAFA). */
    public static RgbColor getSnow() {
        return new RgbColor(255, 250, 250);
    }

    /** @return The SpringGreen color (#00FF7F). */
    public static RgbColor getSpringGreen() {
        return new RgbColor(0, 255, 127);
    }

    /** @return The SteelBlue color (#4682B4). */
    public static RgbColor getSteelBlue() {
        return new RgbColor(70, 130, 180);
    }

    /** @return The Tan color (#D2B48C). */
    public static RgbColor getTan() {
        return new RgbColor(210, 180, 140);
    }

    /** @return The Teal color (#008080). */
    public static RgbColor getTeal() {
        return new RgbColor(0, 128, 128);
    }

    /** @return The Thistle color (#D8BFD8). */
    public static RgbColor getThistle() {
        return new RgbColor(216, 191, 216);
    }

    /** @return The Tomato color (#FF6347). */
    public static RgbColor getTomato() {
        return new RgbColor(255, 99, 71);
    }

    /** @return The Turquoise color (#40E0D0). */
    public static RgbColor getTurquoise() {
        return new RgbColor(64, 224, 208);
    }

    /** @return The Violet color (#EE82EE). */
    public static RgbColor getViolet() {
        return new RgbColor(238, 130, 238);
    }

    /** @return The VioletRed color (#D02090). */
    public static RgbColor getVioletRed() {
        return new RgbColor(208, 32, 144);
    }

    /** @return The Wheat color (#F5DEB3). */
    public static RgbColor getWheat() {
        return new RgbColor(245, 222, 179);
    }

    /** @return The White color (#FFFFFF). */
    public static RgbColor getWhite() {
        return new RgbColor(255, 255, 255);
    }

    /** @return The WhiteSmoke color (#F5F5F5). */
    public static RgbColor getWhiteSmoke() {
        return new RgbColor(245, 245, 245);
    }

    /** @return The YellowGreen color (#9ACD32). */
    public static RgbColor getYellowGreen() {
        return new RgbColor(154, 205, 50);
    }
}
