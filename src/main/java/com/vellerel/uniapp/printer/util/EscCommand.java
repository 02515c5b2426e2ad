/*
 * Holds ESC/POS command byte sequences as shared arrays, which callers write to the printer
 * unchanged or extend with parameter bytes.
 */
package com.vellerel.uniapp.printer.util;

public class EscCommand {
    //复位打印机
    public static byte[] reset = {0x1B, 0x40};

    //字体模式
    public static byte[] fontStyleFrontD = {0x1B, 0x21, 0x00};//标准像素点
    public static byte[] fontStyleFrontH = {0x1B, 0x21, 0x10};//13pix倍高
    public static byte[] fontStyleFrontW = {0x1B, 0x21, 0x20};//13pix倍宽
    public static byte[] fontStyleFrontHW = {0x1B, 0x21, 0x30};//13pix倍高倍宽
    public static byte[] fontStyleFrontB = {0x1B, 0x21, 0x08};//13pix加粗


    public static byte[] setBoldTrue = {0x1B,0x45,0x01};
    public static byte[] setBoldfalse = {0x1B,0x45,0x00};

    /**
     * These prefixes and CharLineSpace stop before their value byte, which the caller appends. The
     * margin takes nL then nH, e.g. 300 dots gives 300 = 1×256 + 44, so nL is 44 and nH is 1.
     */
    public static byte[] setcharSpace_1B20N = {0x1B,0x20};   //字符间距additional_n  1B20n
    public static byte[] leftMargin_1D4C = {0x1D,0x4C};// 左边距 nL nH 1D 4C nL nH
    public static byte[] CharDefaultSpace = {0x1B,0x32};
    public static byte[] CharLineSpace = {0x1B,0x33,};
    public static byte[] CharSpace_0Dots = {0x1B,0x33,0x00};

    public static byte[] alignment_left00 = {0x1B,0x61,0x00};
    public static byte[] alignment_center01 = {0x1B,0x61,0x01};
    public static byte[] alignment_right02 = {0x1B,0x61,0x02};

    /**
     * These repeat the three alignments above with 48, 49 and 50 (ASCII '0'..'2') as the last byte
     * instead of 0, 1 and 2.
     */
    public static byte[] alignment_left48 = {0x1B,0x61,0x30};
    public static byte[] alignment_center49 = {0x1B,0x61,0x31};
    public static byte[] alignment_right50 = {0x1B,0x61,0x32};



    /**
     * Written in decimal: 29 is 0x1D, the same first byte as leftMargin_1D4C.
     */
    public static byte[] setBarheight={29,104,64};
    public static byte[] setBarcodeLineWidth1={29,119,1};

    public static byte[] cutPaper_1D_56_00 = {0x1D,0x56,66,0x60};
}
