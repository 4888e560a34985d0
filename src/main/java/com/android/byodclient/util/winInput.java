/*
 * Converts virtual-key codes into keyboard scancodes by searching fixed lookup tables held on each
 * instance. Each keyboard type has two tables indexed by scancode that hold virtual-key codes: one
 * for plain scancodes 0x00 to 0x7F, and one for extended scancodes whose low byte is the index.
 * getVirtualScancode inverts a table by scanning it for the first entry equal to the low byte of
 * the requested code and returning that entry's index. Keyboard types 4 and 7 each have their own
 * pair of tables, and any other type number is handled as type 4. The method only reads the tables
 * and changes no state.
 */
package com.android.byodclient.util;

/**
 * Every constant and table is an instance field rather than static, so each winInput object builds
 * its own four arrays, and a caller needs an instance before it can read a constant or call
 * getVirtualScancode. The arrays are public and not final, so writing into one changes later
 * lookups on that object only.
 */
public class winInput {
        /**
         * All of these flag values sit at bit 8 or above, clear of the one-byte key range 0x00 to
         * 0xFF, so a flag can be ORed onto a key code without changing its low byte.
         * getVirtualScancode tests only KBDEXT and masks everything else off with 0xFF. For
         * example, 0x341 (KBDEXT | KBDMULTIVK | 0x41) is looked up as an extended 0x41, which
         * neither extended table holds, so it returns 0.
         */
        public final int KBDEXT=               0x0100;
        public final int KBDMULTIVK=           0x0200;
        public final int KBDSPECIAL=           0x0400;
        public final int KBDNUMPAD=            0x0800;
        public final int KBDUNICODE=           0x1000;
        public final int KBDINJECTEDVK=        0x2000;
        public final int KBDMAPPEDVK=          0x4000;
        public final int KBDBREAK=             0x8000;

        /**
         * Virtual-key codes each fit in one byte, which is what the tables store and what the
         * lookup compares after masking the requested code with 0xFF.
         */
        public final int VK_LBUTTON=0x01;
        public final int VK_RBUTTON=0x02;
        public final int VK_CANCEL=0x03;
        public final int VK_MBUTTON=0x04;
        public final int VK_XBUTTON1=0x05;
        public final int VK_XBUTTON2=0x06;
        public final int VK_BACK=0x08;
        public final int VK_TAB=0x09;
        public final int VK_CLEAR=0x0C;
        public final int VK_RETURN=0x0D;
        /**
         * The generic VK_SHIFT, VK_CONTROL and VK_MENU codes appear in no table. The tables hold
         * left and right variants such as 0xA0 and 0xA2 instead, so a lookup of 0x10 returns 0
         * while 0xA0 returns scancode 0x2A on either type.
         */
        public final int VK_SHIFT=0x10;
        public final int VK_CONTROL=0x11;
        public final int VK_MENU=0x12;
        public final int VK_PAUSE=0x13;
        public final int VK_CAPITAL=0x14;
        /**
         * VK_KANA, VK_HANGUEL and VK_HANGUL share 0x15, and VK_HANJA and VK_KANJI share 0x19, so a
         * number alone cannot be mapped back to a single name.
         */
        public final int VK_KANA=0x15;
        public final int VK_HANGUEL=0x15;
        public final int VK_HANGUL=0x15;
        public final int VK_JUNJA=0x17;
        public final int VK_FINAL=0x18;
        public final int VK_HANJA=0x19;
        public final int VK_KANJI=0x19;
        public final int VK_ESCAPE=0x1B;
        public final int VK_CONVERT=0x1C;
        public final int VK_NONCONVERT=0x1D;
        public final int VK_ACCEPT=0x1E;
        public final int VK_MODECHANGE=0x1F;
        public final int VK_SPACE=0x20;
        public final int VK_PRIOR=0x21;
        public final int VK_NEXT=0x22;
        public final int VK_END=0x23;
        public final int VK_HOME=0x24;
        public final int VK_LEFT=0x25;
        public final int VK_UP=0x26;
        public final int VK_RIGHT=0x27;
        public final int VK_DOWN=0x28;
        public final int VK_SELECT=0x29;
        public final int VK_PRINT=0x2A;
        public final int VK_EXECUTE=0x2B;
        public final int VK_SNAPSHOT=0x2C;
        public final int VK_INSERT=0x2D;
        public final int VK_DELETE=0x2E;
        public final int VK_HELP=0x2F;
        public final int VK_KEY_0=0x30;
        public final int VK_KEY_1=0x31;
        public final int VK_KEY_2=0x32;
        public final int VK_KEY_3=0x33;
        public final int VK_KEY_4=0x34;
        public final int VK_KEY_5=0x35;
        public final int VK_KEY_6=0x36;
        public final int VK_KEY_7=0x37;
        public final int VK_KEY_8=0x38;
        public final int VK_KEY_9=0x39;
        public final int VK_KEY_A=0x41;
        public final int VK_KEY_B=0x42;
        public final int VK_KEY_C=0x43;
        public final int VK_KEY_D=0x44;
        public final int VK_KEY_E=0x45;
        public final int VK_KEY_F=0x46;
        public final int VK_KEY_G=0x47;
        public final int VK_KEY_H=0x48;
        public final int VK_KEY_I=0x49;
        public final int VK_KEY_J=0x4A;
        public final int VK_KEY_K=0x4B;
        public final int VK_KEY_L=0x4C;
        public final int VK_KEY_M=0x4D;
        public final int VK_KEY_N=0x4E;
        public final int VK_KEY_O=0x4F;
        public final int VK_KEY_P=0x50;
        public final int VK_KEY_Q=0x51;
        public final int VK_KEY_R=0x52;
        public final int VK_KEY_S=0x53;
        public final int VK_KEY_T=0x54;
        public final int VK_KEY_U=0x55;
        public final int VK_KEY_V=0x56;
        public final int VK_KEY_W=0x57;
        public final int VK_KEY_X=0x58;
        public final int VK_KEY_Y=0x59;
        public final int VK_KEY_Z=0x5A;
        public final int VK_LWIN=0x5B;
        public final int VK_RWIN=0x5C;
        public final int VK_APPS=0x5D;
        public final int VK_POWER=0x5E;
        public final int VK_SLEEP=0x5F;
        public final int VK_NUMPAD0=0x60;
        public final int VK_NUMPAD1=0x61;
        public final int VK_NUMPAD2=0x62;
        public final int VK_NUMPAD3=0x63;
        public final int VK_NUMPAD4=0x64;
        public final int VK_NUMPAD5=0x65;
        public final int VK_NUMPAD6=0x66;
        public final int VK_NUMPAD7=0x67;
        public final int VK_NUMPAD8=0x68;
        public final int VK_NUMPAD9=0x69;
        public final int VK_MULTIPLY=0x6A;
        public final int VK_ADD=0x6B;
        public final int VK_SEPARATOR=0x6C;
        public final int VK_SUBTRACT=0x6D;
        public final int VK_DECIMAL=0x6E;
        public final int VK_DIVIDE=0x6F;
        public final int VK_F1=0x70;
        public final int VK_F2=0x71;
        public final int VK_F3=0x72;
        public final int VK_F4=0x73;
        public final int VK_F5=0x74;
        public final int VK_F6=0x75;
        public final int VK_F7=0x76;
        public final int VK_F8=0x77;
        public final int VK_F9=0x78;
        public final int VK_F10=0x79;
        public final int VK_F11=0x7A;
        public final int VK_F12=0x7B;
        public final int VK_F13=0x7C;
        public final int VK_F14=0x7D;
        public final int VK_F15=0x7E;
        public final int VK_F16=0x7F;
        public final int VK_F17=0x80;
        public final int VK_F18=0x81;
        public final int VK_F19=0x82;
        public final int VK_F20=0x83;
        public final int VK_F21=0x84;
        public final int VK_F22=0x85;
        public final int VK_F23=0x86;
        public final int VK_F24=0x87;
        public final int VK_NUMLOCK=0x90;
        public final int VK_SCROLL=0x91;
        public final int VK_LSHIFT=0xA0;
        public final int VK_RSHIFT=0xA1;
        public final int VK_LCONTROL=0xA2;
        public final int VK_RCONTROL=0xA3;
        public final int VK_LMENU=0xA4;
        public final int VK_RMENU=0xA5;
        public final int VK_BROWSER_BACK=0xA6;
        public final int VK_BROWSER_FORWARD=0xA7;
        public final int VK_BROWSER_REFRESH=0xA8;
        public final int VK_BROWSER_STOP=0xA9;
        public final int VK_BROWSER_SEARCH=0xAA;
        public final int VK_BROWSER_FAVORITES=0xAB;
        public final int VK_BROWSER_HOME=0xAC;
        public final int VK_VOLUME_MUTE=0xAD;
        public final int VK_VOLUME_DOWN=0xAE;
        public final int VK_VOLUME_UP=0xAF;
        public final int VK_MEDIA_NEXT_TRACK=0xB0;
        public final int VK_MEDIA_PREV_TRACK=0xB1;
        public final int VK_MEDIA_STOP=0xB2;
        public final int VK_MEDIA_PLAY_PAUSE=0xB3;
        public final int VK_LAUNCH_MAIL=0xB4;
        public final int VK_MEDIA_SELECT=0xB5;
        public final int VK_LAUNCH_MEDIA_SELECT=0xB5;
        public final int VK_LAUNCH_APP1=0xB6;
        public final int VK_LAUNCH_APP2=0xB7;
        public final int VK_OEM_1=0xBA;
        public final int VK_OEM_PLUS=0xBB;
        public final int VK_OEM_COMMA=0xBC;
        public final int VK_OEM_MINUS=0xBD;
        public final int VK_OEM_PERIOD=0xBE;
        public final int VK_OEM_2=0xBF;
        public final int VK_OEM_3=0xC0;
        public final int VK_ABNT_C1=0xC1;
        public final int VK_ABNT_C2=0xC2;
        public final int VK_OEM_4=0xDB;
        public final int VK_OEM_5=0xDC;
        public final int VK_OEM_6=0xDD;
        public final int VK_OEM_7=0xDE;
        public final int VK_OEM_8=0xDF;
        public final int VK_OEM_AX=0xE1;
        public final int VK_OEM_102=0xE2;
        public final int VK_PROCESSKEY=0xE5;
        public final int VK_PACKET=0xE7;
        public final int VK_OEM_RESET=0xE9;
        public final int VK_OEM_JUMP=0xEA;
        public final int VK_OEM_PA1=0xEB;
        public final int VK_OEM_PA2=0xEC;
        public final int VK_OEM_PA3=0xED;
        public final int VK_OEM_WSCTRL=0xEE;
        public final int VK_OEM_CUSEL=0xEF;
        public final int VK_OEM_ATTN=0xF0;
        public final int VK_OEM_FINISH=0xF1;
        public final int VK_OEM_COPY=0xF2;
        public final int VK_OEM_AUTO=0xF3;
        public final int VK_OEM_ENLW=0xF4;
        public final int VK_OEM_BACKTAB=0xF5;
        public final int VK_ATTN=0xF6;
        public final int VK_CRSEL=0xF7;
        public final int VK_EXSEL=0xF8;
        public final int VK_EREOF=0xF9;
        public final int VK_PLAY=0xFA;
        public final int VK_ZOOM=0xFB;
        public final int VK_NONAME=0xFC;
        public final int VK_PA1=0xFD;
        public final int VK_OEM_CLEAR=0xFE;
        /**
         * VK_NONE, 0xFF, is the filler in every unassigned table slot. Both plain tables hold it
         * at index 0, so asking for 0xFF returns scancode 0, the same as a code that is not found.
         * With KBDEXT the result is 0x100, because each extended table also starts with 0xFF.
         */
        public final int VK_NONE=0xFF;

        /**
         * The VK_DBE values reuse 0xF0 to 0xFB, which VK_OEM_ATTN through VK_ZOOM above already
         * use. For example, 0xF0 is both VK_OEM_ATTN and VK_DBE_ALPHANUMERIC, and type 7 places
         * that value at scancode 0x3A.
         */
        public final int VK_DBE_ALPHANUMERIC=0xF0;
        public final int VK_DBE_KATAKANA=0xF1;
        public final int VK_DBE_HIRAGANA=0xF2;
        public final int VK_DBE_SBCSCHAR=0xF3;
        public final int VK_DBE_DBCSCHAR=0xF4;
        public final int VK_DBE_ROMAN=0xF5;
        public final int VK_DBE_NOROMAN=0xF6;
        public final int VK_DBE_ENTERWORDREGISTERMODE=0xF7;
        public final int VK_DBE_ENTERIMECONFIGMODE=0xF8;
        public final int VK_DBE_FLUSHSTRING=0xF9;
        public final int VK_DBE_CODEINPUT=0xFA;
        public final int VK_DBE_NOCODEINPUT=0xFB;

        /**
         * Each KBD4_Tnn constant is the virtual-key code for plain scancode 0xnn on keyboard type
         * 4. The hex suffix is exactly the index at which KBD4T lists the constant, so KBD4_T1E
         * (0x41) sits at KBD4T[0x1E]. Reordering the table without matching the names changes the
         * mapping.
         */
        public final int KBD4_T00=0x0FF ; public final int KBD4_T01=0x01B ; public final int KBD4_T02=0x031 ; public final int KBD4_T03=0x032 ; public final int KBD4_T04=0x033 ; public final int KBD4_T05=0x034 ;
        public final int KBD4_T06=0x035 ; public final int KBD4_T07=0x036 ; public final int KBD4_T08=0x037 ; public final int KBD4_T09=0x038 ; public final int KBD4_T0A=0x039 ; public final int KBD4_T0B=0x030 ;

        /**
         * Some codes occur at two scancodes; 0x09 is stored at both T0F and T7C. The lookup scans
         * upward from index 0 and stops at the first match, so 0x09 resolves to 0x0F on both
         * keyboard types.
         */
        public final int KBD4_T0C=0x0BD ; public final int KBD4_T0D=0x0BB ; public final int KBD4_T0E=0x008 ; public final int KBD4_T0F=0x009 ; public final int KBD4_T10=0x051 ; public final int KBD4_T11=0x057 ;
        public final int KBD4_T12=0x045 ; public final int KBD4_T13=0x052 ; public final int KBD4_T14=0x054 ; public final int KBD4_T15=0x059 ; public final int KBD4_T16=0x055 ; public final int KBD4_T17=0x049 ;
        public final int KBD4_T18=0x04F ; public final int KBD4_T19=0x050 ; public final int KBD4_T1A=0x0DB ; public final int KBD4_T1B=0x0DD ; public final int KBD4_T1C=0x00D ; public final int KBD4_T1D=0x0A2 ;
        public final int KBD4_T1E=0x041 ; public final int KBD4_T1F=0x053 ; public final int KBD4_T20=0x044 ; public final int KBD4_T21=0x046 ; public final int KBD4_T22=0x047 ; public final int KBD4_T23=0x048 ;
        public final int KBD4_T24=0x04A ; public final int KBD4_T25=0x04B ; public final int KBD4_T26=0x04C ; public final int KBD4_T27=0x0BA ; public final int KBD4_T28=0x0DE ; public final int KBD4_T29=0x0C0 ;

        public final int KBD4_T2A=0x0A0 ; public final int KBD4_T2B=0x0DC ; public final int KBD4_T2C=0x05A ; public final int KBD4_T2D=0x058 ; public final int KBD4_T2E=0x043 ; public final int KBD4_T2F=0x056 ;
        public final int KBD4_T30=0x042 ; public final int KBD4_T31=0x04E ; public final int KBD4_T32=0x04D ; public final int KBD4_T33=0x0BC ; public final int KBD4_T34=0x0BE ; public final int KBD4_T35=0x0BF ;

        /**
         * T3A holds 0x14 (VK_CAPITAL) here while KBD7_T3A holds 0xF0. VK_CAPITAL therefore gets
         * scancode 0x3A on type 4 but returns 0 on type 7.
         */
        public final int KBD4_T36=0x0A1 ; public final int KBD4_T37=0x06A ; public final int KBD4_T38=0x0A4 ; public final int KBD4_T39=0x020 ; public final int KBD4_T3A=0x014 ; public final int KBD4_T3B=0x070 ;
        public final int KBD4_T3C=0x071 ; public final int KBD4_T3D=0x072 ; public final int KBD4_T3E=0x073 ; public final int KBD4_T3F=0x074 ; public final int KBD4_T40=0x075 ; public final int KBD4_T41=0x076 ;

        /**
         * On type 4, scancodes 0x47 to 0x53 carry the keypad codes 0x60 to 0x6E, which is how
         * VK_NUMPAD7 finds scancode 0x47. Navigation codes such as VK_HOME appear only in the
         * extended table on this type.
         */
        public final int KBD4_T42=0x077 ; public final int KBD4_T43=0x078 ; public final int KBD4_T44=0x079 ; public final int KBD4_T45=0x090 ; public final int KBD4_T46=0x091 ; public final int KBD4_T47=0x067 ;

        public final int KBD4_T48=0x068 ; public final int KBD4_T49=0x069 ; public final int KBD4_T4A=0x06D ; public final int KBD4_T4B=0x064 ; public final int KBD4_T4C=0x065 ; public final int KBD4_T4D=0x066 ;

        public final int KBD4_T4E=0x06B ; public final int KBD4_T4F=0x061 ; public final int KBD4_T50=0x062 ; public final int KBD4_T51=0x063 ; public final int KBD4_T52=0x060 ; public final int KBD4_T53=0x06E ;

        /**
         * Unassigned scancodes such as T55 hold 0xFF. Type 4 places VK_OEM_102 (0xE2) at T56,
         * while type 7 stores it at T73 instead, so the same code yields 0x56 or 0x73 depending on
         * the type.
         */
        public final int KBD4_T54=0x02C ; public final int KBD4_T55=0x0FF ; public final int KBD4_T56=0x0E2 ; public final int KBD4_T57=0x07A ; public final int KBD4_T58=0x07B ; public final int KBD4_T59=0x00C ;

        public final int KBD4_T5A=0x0EE ; public final int KBD4_T5B=0x0F1 ; public final int KBD4_T5C=0x0EA ; public final int KBD4_T5D=0x0F9 ; public final int KBD4_T5E=0x0F5 ; public final int KBD4_T5F=0x0F3 ;

        public final int KBD4_T60=0x0FF ; public final int KBD4_T61=0x0FF ; public final int KBD4_T62=0x0FB ; public final int KBD4_T63=0x02F ; public final int KBD4_T64=0x07C ; public final int KBD4_T65=0x07D ;

        public final int KBD4_T66=0x07E ; public final int KBD4_T67=0x07F ; public final int KBD4_T68=0x080 ; public final int KBD4_T69=0x081 ; public final int KBD4_T6A=0x082 ; public final int KBD4_T6B=0x083 ;

        public final int KBD4_T6C=0x084 ; public final int KBD4_T6D=0x085 ; public final int KBD4_T6E=0x086 ; public final int KBD4_T6F=0x0ED ; public final int KBD4_T70=0x0FF ; public final int KBD4_T71=0x0E9 ;

        public final int KBD4_T72=0x0FF ; public final int KBD4_T73=0x0C1 ; public final int KBD4_T74=0x0FF ; public final int KBD4_T75=0x0FF ; public final int KBD4_T76=0x087 ; public final int KBD4_T77=0x0FF ;

        public final int KBD4_T78=0x0FF ; public final int KBD4_T79=0x0FF ; public final int KBD4_T7A=0x0FF ; public final int KBD4_T7B=0x0EB ; public final int KBD4_T7C=0x009 ; public final int KBD4_T7D=0x0FF ;

        public final int KBD4_T7E=0x0C2 ; public final int KBD4_T7F=0x0EC ;

        /**
         * Each KBD4_Xnn is the virtual-key code for extended scancode 0x1nn and is held at index
         * 0xnn of KBD4X. getVirtualScancode rebuilds the full value as KBDEXT | index, so KBD4_X1C
         * (0x0D) comes back as 0x11C when asked for 0x10D.
         */
        public final int KBD4_X10=0x0B1 ; public final int KBD4_X19=0x0B0 ; public final int KBD4_X1C=0x00D ; public final int KBD4_X1D=0x0A3 ; public final int KBD4_X20=0x0AD ; public final int KBD4_X21=0x0B7 ;

        public final int KBD4_X22=0x0B3 ; public final int KBD4_X24=0x0B2 ; public final int KBD4_X2E=0x0AE ; public final int KBD4_X30=0x0AF ; public final int KBD4_X32=0x0AC ; public final int KBD4_X35=0x06F ;

        /**
         * X37 repeats the 0x2C held at T54, so 0x2C resolves to 0x54 without KBDEXT and to 0x137
         * with it. The flag, not the code, decides which table is searched.
         */
        public final int KBD4_X37=0x02C ; public final int KBD4_X38=0x0A5 ; public final int KBD4_X46=0x003 ; public final int KBD4_X47=0x024 ; public final int KBD4_X48=0x026 ; public final int KBD4_X49=0x021 ;

        /**
         * On type 4 the arrow and navigation codes live only here, so VK_UP (0x26) has to carry
         * KBDEXT: 0x126 gives 0x148, while a plain 0x26 gives 0.
         */
        public final int KBD4_X4B=0x025 ; public final int KBD4_X4D=0x027 ; public final int KBD4_X4F=0x023 ; public final int KBD4_X50=0x028 ; public final int KBD4_X51=0x022 ; public final int KBD4_X52=0x02D ;

        public final int KBD4_X53=0x02E ; public final int KBD4_X5B=0x05B ; public final int KBD4_X5C=0x05C ; public final int KBD4_X5D=0x05D ; public final int KBD4_X5E=0x05E ; public final int KBD4_X5F=0x05F ;

        public final int KBD4_X65=0x0AA ; public final int KBD4_X66=0x0AB ; public final int KBD4_X67=0x0A8 ; public final int KBD4_X68=0x0A9 ; public final int KBD4_X69=0x0A7 ; public final int KBD4_X6A=0x0A6 ;

        public final int KBD4_X6B=0x0B6 ; public final int KBD4_X6C=0x0B4 ; public final int KBD4_X6D=0x0B5 ;

        public final int KBD4_Y1D=0x013 ;

        /**
         * KBD7_Tnn constants use the same naming as type 4 and are listed in KBD7T at the index
         * their suffix names. Most values match type 4, and where they differ they decide which
         * scancode a code gets on each type.
         */
        public final int KBD7_T00=0x0FF ; public final int KBD7_T01=0x01B ; public final int KBD7_T02=0x031 ; public final int KBD7_T03=0x032 ; public final int KBD7_T04=0x033 ; public final int KBD7_T05=0x034 ;

        public final int KBD7_T06=0x035 ; public final int KBD7_T07=0x036 ; public final int KBD7_T08=0x037 ; public final int KBD7_T09=0x038 ; public final int KBD7_T0A=0x039 ; public final int KBD7_T0B=0x030 ;

        /**
         * T0D is 0xDE here but 0xBB on type 4, and T27 and T28 hold 0xBB and 0xBA. As a result,
         * VK_OEM_PLUS (0xBB) resolves to 0x0D on type 4 and to 0x27 on type 7.
         */
        public final int KBD7_T0C=0x0BD ; public final int KBD7_T0D=0x0DE ; public final int KBD7_T0E=0x008 ; public final int KBD7_T0F=0x009 ; public final int KBD7_T10=0x051 ; public final int KBD7_T11=0x057 ;

        public final int KBD7_T12=0x045 ; public final int KBD7_T13=0x052 ; public final int KBD7_T14=0x054 ; public final int KBD7_T15=0x059 ; public final int KBD7_T16=0x055 ; public final int KBD7_T17=0x049 ;

        public final int KBD7_T18=0x04F ; public final int KBD7_T19=0x050 ; public final int KBD7_T1A=0x0DB ; public final int KBD7_T1B=0x0DD ; public final int KBD7_T1C=0x00D ; public final int KBD7_T1D=0x0A2 ;

        public final int KBD7_T1E=0x041 ; public final int KBD7_T1F=0x053 ; public final int KBD7_T20=0x044 ; public final int KBD7_T21=0x046 ; public final int KBD7_T22=0x047 ; public final int KBD7_T23=0x048 ;

        public final int KBD7_T24=0x04A ; public final int KBD7_T25=0x04B ; public final int KBD7_T26=0x04C ; public final int KBD7_T27=0x0BB ; public final int KBD7_T28=0x0BA ; public final int KBD7_T29=0x0C0 ;

        public final int KBD7_T2A=0x0A0 ; public final int KBD7_T2B=0x0DC ; public final int KBD7_T2C=0x05A ; public final int KBD7_T2D=0x058 ; public final int KBD7_T2E=0x043 ; public final int KBD7_T2F=0x056 ;

        public final int KBD7_T30=0x042 ; public final int KBD7_T31=0x04E ; public final int KBD7_T32=0x04D ; public final int KBD7_T33=0x0BC ; public final int KBD7_T34=0x0BE ; public final int KBD7_T35=0x0BF ;

        public final int KBD7_T36=0x0A1 ; public final int KBD7_T37=0x06A ; public final int KBD7_T38=0x0A4 ; public final int KBD7_T39=0x020 ; public final int KBD7_T3A=0x0F0 ; public final int KBD7_T3B=0x070 ;

        public final int KBD7_T3C=0x071 ; public final int KBD7_T3D=0x072 ; public final int KBD7_T3E=0x073 ; public final int KBD7_T3F=0x074 ; public final int KBD7_T40=0x075 ; public final int KBD7_T41=0x076 ;

        /**
         * Unlike type 4, scancodes 0x47 to 0x53 hold navigation codes on type 7. VK_HOME (0x24)
         * without KBDEXT returns 0x47 here, and VK_NUMPAD0 through VK_NUMPAD9 occur in no type 7
         * table, so they return 0.
         */
        public final int KBD7_T42=0x077 ; public final int KBD7_T43=0x078 ; public final int KBD7_T44=0x079 ; public final int KBD7_T45=0x090 ; public final int KBD7_T46=0x091 ; public final int KBD7_T47=0x024 ;

        /**
         * 0x0C appears at both T4C and T59 on this type, and the upward scan returns 0x4C. On type
         * 4 only T59 holds it, so there it returns 0x59.
         */
        public final int KBD7_T48=0x026 ; public final int KBD7_T49=0x021 ; public final int KBD7_T4A=0x06D ; public final int KBD7_T4B=0X025 ; public final int KBD7_T4C=0x00C ; public final int KBD7_T4D=0x027 ;

        /**
         * T53 holds VK_DELETE here, and KBD7_X53 does too, so 0x2E maps to 0x53 and 0x12E maps to
         * 0x153.
         */
        public final int KBD7_T4E=0x06B ; public final int KBD7_T4F=0x023 ; public final int KBD7_T50=0x028 ; public final int KBD7_T51=0x022 ; public final int KBD7_T52=0x02D ; public final int KBD7_T53=0x02E ;

        public final int KBD7_T54=0x02C ; public final int KBD7_T55=0x0FF ; public final int KBD7_T56=0x0FF ; public final int KBD7_T57=0x07A ; public final int KBD7_T58=0x07B ; public final int KBD7_T59=0x00C ;

        /**
         * T5A, T5B, T5C and T5F all hold 0xFC, so a search for 0xFC stops at 0x5A.
         */
        public final int KBD7_T5A=0x0FC ; public final int KBD7_T5B=0x0FC ; public final int KBD7_T5C=0x0FC ; public final int KBD7_T5D=0x0F9 ; public final int KBD7_T5E=0x0FF ; public final int KBD7_T5F=0x0FC ;

        public final int KBD7_T60=0x0FF ; public final int KBD7_T61=0x0FF ; public final int KBD7_T62=0x0FF ; public final int KBD7_T63=0x0FF ; public final int KBD7_T64=0x07C ; public final int KBD7_T65=0x07D ;

        public final int KBD7_T66=0x07E ; public final int KBD7_T67=0x07F ; public final int KBD7_T68=0x080 ; public final int KBD7_T69=0x081 ; public final int KBD7_T6A=0x082 ; public final int KBD7_T6B=0x083 ;

        public final int KBD7_T6C=0x084 ; public final int KBD7_T6D=0x085 ; public final int KBD7_T6E=0x086 ; public final int KBD7_T6F=0x0FF ; public final int KBD7_T70=0x0F1 ; public final int KBD7_T71=0x0FF ;

        public final int KBD7_T72=0x0FF ; public final int KBD7_T73=0x0E2 ; public final int KBD7_T74=0x0FF ; public final int KBD7_T75=0x0FF ; public final int KBD7_T76=0x087 ; public final int KBD7_T77=0x0F3 ;

        /**
         * T79 and T7B hold 0x1C and 0x1D (VK_CONVERT and VK_NONCONVERT), which have no scancode at
         * all on type 4.
         */
        public final int KBD7_T78=0x0FF ; public final int KBD7_T79=0x01C ; public final int KBD7_T7A=0x0FF ; public final int KBD7_T7B=0x01D ; public final int KBD7_T7C=0x009 ; public final int KBD7_T7D=0x0FF ;

        public final int KBD7_T7E=0x0C2 ; public final int KBD7_T7F=0x0EC ;

        /**
         * These are the type 7 extended entries. Compared with type 4, X33 is added and X38 is
         * 0xF2 rather than 0xA5.
         */
        public final int KBD7_X10=0x0B1 ; public final int KBD7_X19=0x0B0 ; public final int KBD7_X1C=0x00D ; public final int KBD7_X1D=0x0A3 ; public final int KBD7_X20=0x0AD ; public final int KBD7_X21=0x0B7 ;

        public final int KBD7_X22=0x0B3 ; public final int KBD7_X24=0x0B2 ; public final int KBD7_X2E=0x0AE ; public final int KBD7_X30=0x0AF ; public final int KBD7_X32=0x0AC ; public final int KBD7_X33=0x0DF ;

        /**
         * X42 to X44 are 0xFF, the same value as the fill in the other empty slots, so they add no
         * mapping that a search could return.
         */
        public final int KBD7_X35=0x06F ; public final int KBD7_X37=0x02C ; public final int KBD7_X38=0x0F2 ; public final int KBD7_X42=0x0FF ; public final int KBD7_X43=0x0FF ; public final int KBD7_X44=0x0FF ;

        public final int KBD7_X46=0x003 ; public final int KBD7_X47=0x024 ; public final int KBD7_X48=0x026 ; public final int KBD7_X49=0x021 ; public final int KBD7_X4B=0x025 ; public final int KBD7_X4D=0x027 ;

        public final int KBD7_X4F=0x023 ; public final int KBD7_X50=0x028 ; public final int KBD7_X51=0x022 ; public final int KBD7_X52=0x02D ; public final int KBD7_X53=0x02E ; public final int KBD7_X5B=0x05B ;

        public final int KBD7_X5C=0x05C ; public final int KBD7_X5D=0x05D ; public final int KBD7_X5E=0x05E ; public final int KBD7_X5F=0x05F ; public final int KBD7_X65=0x0AA ; public final int KBD7_X66=0x0AB ;

        public final int KBD7_X67=0x0A8 ; public final int KBD7_X68=0x0A9 ; public final int KBD7_X69=0x0A7 ; public final int KBD7_X6A=0x0A6 ; public final int KBD7_X6B=0x0B6 ; public final int KBD7_X6C=0x0B4 ;

        public final int KBD7_X6D=0x0B5 ; public final int KBD7_XF1=0x0FF ; public final int KBD7_XF2=0x0FF ;

        public final int KBD7_Y1D=0x013 ;


        /**
         * KBD4T is indexed by plain scancode and holds the virtual-key code for that scancode. The
         * lookup searches it for a value and returns the index, which is the reverse of a direct
         * read. It must keep 128 entries, because getVirtualScancode loops to 128 without checking
         * the length.
         */
        public int KBD4T[] =  /* 0x00..0x7f */
                new int[]  {
                KBD4_T00,KBD4_T01,KBD4_T02,KBD4_T03,
                KBD4_T04,KBD4_T05,KBD4_T06,KBD4_T07,
                KBD4_T08,KBD4_T09,KBD4_T0A,KBD4_T0B,
                KBD4_T0C,KBD4_T0D,KBD4_T0E,KBD4_T0F,
                KBD4_T10,KBD4_T11,KBD4_T12,KBD4_T13,
                KBD4_T14,KBD4_T15,KBD4_T16,KBD4_T17,
                KBD4_T18,KBD4_T19,KBD4_T1A,KBD4_T1B,
                KBD4_T1C,KBD4_T1D,KBD4_T1E,KBD4_T1F,
                KBD4_T20,KBD4_T21,KBD4_T22,KBD4_T23,
                KBD4_T24,KBD4_T25,KBD4_T26,KBD4_T27,
                KBD4_T28,KBD4_T29,KBD4_T2A,KBD4_T2B,
                KBD4_T2C,KBD4_T2D,KBD4_T2E,KBD4_T2F,
                KBD4_T30,KBD4_T31,KBD4_T32,KBD4_T33,
                KBD4_T34,KBD4_T35,KBD4_T36,KBD4_T37,
                KBD4_T38,KBD4_T39,KBD4_T3A,KBD4_T3B,
                KBD4_T3C,KBD4_T3D,KBD4_T3E,KBD4_T3F,
                KBD4_T40,KBD4_T41,KBD4_T42,KBD4_T43,
                KBD4_T44,KBD4_T45,KBD4_T46,KBD4_T47,
                KBD4_T48,KBD4_T49,KBD4_T4A,KBD4_T4B,
                KBD4_T4C,KBD4_T4D,KBD4_T4E,KBD4_T4F,
                KBD4_T50,KBD4_T51,KBD4_T52,KBD4_T53,
                KBD4_T54,KBD4_T55,KBD4_T56,KBD4_T57,
                KBD4_T58,KBD4_T59,KBD4_T5A,KBD4_T5B,
                KBD4_T5C,KBD4_T5D,KBD4_T5E,KBD4_T5F,
                KBD4_T60,KBD4_T61,KBD4_T62,KBD4_T63,
                KBD4_T64,KBD4_T65,KBD4_T66,KBD4_T67,
                KBD4_T68,KBD4_T69,KBD4_T6A,KBD4_T6B,
                KBD4_T6C,KBD4_T6D,KBD4_T6E,KBD4_T6F,
                KBD4_T70,KBD4_T71,KBD4_T72,KBD4_T73,
                KBD4_T74,KBD4_T75,KBD4_T76,KBD4_T77,
                KBD4_T78,KBD4_T79,KBD4_T7A,KBD4_T7B,
                KBD4_T7C,KBD4_T7D,KBD4_T7E,KBD4_T7F
                };


        /**
         * Index i of KBD4X stands for extended scancode KBDEXT | i. Slots without an extended key
         * hold 0xFF, so only a search for 0xFF can match one, and that match stops at index 0.
         */
        public int KBD4X[]  =  /* 0x100..0x17f */
                new int[]  {
                0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,
                0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,
                KBD4_X10,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,
                0x0FF,KBD4_X19,0x0FF,0x0FF,KBD4_X1C,KBD4_X1D,0x0FF,0x0FF,
                KBD4_X20,KBD4_X21,KBD4_X22,0x0FF,KBD4_X24,0x0FF,0x0FF,0x0FF,
                0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,KBD4_X2E,0x0FF,
                KBD4_X30,0x0FF,KBD4_X32,0x0FF,0x0FF,KBD4_X35,0x0FF,KBD4_X37,
                KBD4_X38,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,
                0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,KBD4_X46,KBD4_X47,
                KBD4_X48,KBD4_X49,0x0FF,KBD4_X4B,0x0FF,KBD4_X4D,0x0FF,KBD4_X4F,
                KBD4_X50,KBD4_X51,KBD4_X52,KBD4_X53,0x0FF,0x0FF,0x0FF,0x0FF,
                0x0FF,0x0FF,0x0FF,KBD4_X5B,KBD4_X5C,KBD4_X5D,KBD4_X5E,KBD4_X5F,
                0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,KBD4_X65,KBD4_X66,KBD4_X67,
                KBD4_X68,KBD4_X69,KBD4_X6A,KBD4_X6B,KBD4_X6C,KBD4_X6D,0x0FF,0x0FF,
                0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,
                0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF
                };

        /**
         * Same layout and the same 128-entry requirement as KBD4T, read only when keyboard type 7
         * is requested.
         */
        public int KBD7T[] =  /* 0x00..0x7f */
                new int[]  {
                KBD7_T00,KBD7_T01,KBD7_T02,KBD7_T03,
                KBD7_T04,KBD7_T05,KBD7_T06,KBD7_T07,
                KBD7_T08,KBD7_T09,KBD7_T0A,KBD7_T0B,
                KBD7_T0C,KBD7_T0D,KBD7_T0E,KBD7_T0F,
                KBD7_T10,KBD7_T11,KBD7_T12,KBD7_T13,
                KBD7_T14,KBD7_T15,KBD7_T16,KBD7_T17,
                KBD7_T18,KBD7_T19,KBD7_T1A,KBD7_T1B,
                KBD7_T1C,KBD7_T1D,KBD7_T1E,KBD7_T1F,
                KBD7_T20,KBD7_T21,KBD7_T22,KBD7_T23,
                KBD7_T24,KBD7_T25,KBD7_T26,KBD7_T27,
                KBD7_T28,KBD7_T29,KBD7_T2A,KBD7_T2B,
                KBD7_T2C,KBD7_T2D,KBD7_T2E,KBD7_T2F,
                KBD7_T30,KBD7_T31,KBD7_T32,KBD7_T33,
                KBD7_T34,KBD7_T35,KBD7_T36,KBD7_T37,
                KBD7_T38,KBD7_T39,KBD7_T3A,KBD7_T3B,
                KBD7_T3C,KBD7_T3D,KBD7_T3E,KBD7_T3F,
                KBD7_T40,KBD7_T41,KBD7_T42,KBD7_T43,
                KBD7_T44,KBD7_T45,KBD7_T46,KBD7_T47,
                KBD7_T48,KBD7_T49,KBD7_T4A,KBD7_T4B,
                KBD7_T4C,KBD7_T4D,KBD7_T4E,KBD7_T4F,
                KBD7_T50,KBD7_T51,KBD7_T52,KBD7_T53,
                KBD7_T54,KBD7_T55,KBD7_T56,KBD7_T57,
                KBD7_T58,KBD7_T59,KBD7_T5A,KBD7_T5B,
                KBD7_T5C,KBD7_T5D,KBD7_T5E,KBD7_T5F,
                KBD7_T60,KBD7_T61,KBD7_T62,KBD7_T63,
                KBD7_T64,KBD7_T65,KBD7_T66,KBD7_T67,
                KBD7_T68,KBD7_T69,KBD7_T6A,KBD7_T6B,
                KBD7_T6C,KBD7_T6D,KBD7_T6E,KBD7_T6F,
                KBD7_T70,KBD7_T71,KBD7_T72,KBD7_T73,
                KBD7_T74,KBD7_T75,KBD7_T76,KBD7_T77,
                KBD7_T78,KBD7_T79,KBD7_T7A,KBD7_T7B,
                KBD7_T7C,KBD7_T7D,KBD7_T7E,KBD7_T7F
                };

        /**
         * Same layout as KBD4X for type 7: index i stands for KBDEXT | i, and the array must hold
         * 128 entries for the search loop.
         */
        public int KBD7X[]  =  /* 0x100..0x17f */
                new int[]  {
                0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,
                0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,
                KBD7_X10,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,
                0x0FF,KBD7_X19,0x0FF,0x0FF,KBD7_X1C,KBD7_X1D,0x0FF,0x0FF,
                KBD7_X20,KBD7_X21,KBD7_X22,0x0FF,KBD7_X24,0x0FF,0x0FF,0x0FF,
                0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,KBD7_X2E,0x0FF,
                KBD7_X30,0x0FF,KBD7_X32,KBD7_X33,0x0FF,KBD7_X35,0x0FF,KBD7_X37,
                KBD7_X38,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,
                0x0FF,0x0FF,KBD7_X42,KBD7_X43,KBD7_X44,0x0FF,KBD7_X46,KBD7_X47,
                KBD7_X48,KBD7_X49,0x0FF,KBD7_X4B,0x0FF,KBD7_X4D,0x0FF,KBD7_X4F,
                KBD7_X50,KBD7_X51,KBD7_X52,KBD7_X53,0x0FF,0x0FF,0x0FF,0x0FF,
                0x0FF,0x0FF,0x0FF,KBD7_X5B,KBD7_X5C,KBD7_X5D,KBD7_X5E,KBD7_X5F,
                0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,KBD7_X65,KBD7_X66,KBD7_X67,
                KBD7_X68,KBD7_X69,KBD7_X6A,KBD7_X6B,KBD7_X6C,KBD7_X6D,0x0FF,0x0FF,
                0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,
                0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF,0x0FF
                };

        // Maps a virtual key code (with KBDEXT for extended keys) to its scancode; 0 if not found.
        public int getVirtualScancode(int  vkcode, int dwKeyboardType ) {
                // Stays 0 unless a match is found. Index 0 is also the first table slot, so a
                // caller cannot tell "not found" apart from a lookup of 0xFF, which matches that
                // slot.
                int scancode = 0;

                // Any type other than 4 or 7, including 0 or a negative number, is treated as 4.
                // For example, type 2 with 0x41 searches KBD4T and returns 0x1E.
                if (dwKeyboardType != 4 && dwKeyboardType != 7)
                        dwKeyboardType = 4;

                if (dwKeyboardType == 4) {
                        // KBDEXT decides which table is used. When it is set, only KBD4X is
                        // searched, with no fallback to KBD4T, so a code that exists only as a
                        // plain key, such as 0x41, returns 0 when flagged extended.
                        if( (vkcode&KBDEXT)!=0)
                        {
                         // Linear scan from index 0 upward where the first equal entry wins, so a
                         // repeated code always gets its lowest scancode. Each search costs at
                         // most 128 comparisons.
                         for (int i =0 ; i<128 ;i++) {
                                 // Only the low byte of vkcode is compared, which drops KBDEXT and
                                 // any other flag bits. Every table value is at most 0xFF, so
                                 // without the mask no flagged code could ever match.
                                 if( KBD4X[i] == (vkcode&0xFF)) {
                                         // Puts the flag back onto the index. For example,
                                         // VK_DIVIDE | KBDEXT is 0x16F; its low byte 0x6F sits at
                                         // index 0x35, and the result is 0x135.
                                         scancode = KBDEXT | (i) ;
                                         return scancode ;
                                 }
                         }
                         // No extended entry matched, so the result is 0, which carries no KBDEXT
                         // bit.
                         return scancode ;
                        }
                        // Plain lookup in KBD4T. For example, 0x41 is found at index 0x1E and
                        // returned as 0x1E with no flag bits.
                        for (int i =0 ; i<128 ;i++) {
                                if( KBD4T[i] == (vkcode&0xFF)) {
                                        scancode = i ;
                                        return scancode ;
                                }
                        }
                        // Reached when the code has no plain scancode on type 4. For example,
                        // VK_UP (0x26) without KBDEXT returns 0 here.
                        return scancode ;
                }

                // This branch mirrors the type 4 branch and differs only in the tables it reads,
                // so a change to the search logic in one branch needs the same change in the
                // other.
                if (dwKeyboardType == 7) {
                        if( (vkcode&KBDEXT)!=0)
                        {
                         for (int i =0 ; i<128 ;i++) {
                                 // Because X38 holds 0xF2 on this type, 0xA5 | KBDEXT finds
                                 // nothing and returns 0, while the same call on type 4 returns
                                 // 0x138.
                                 if( KBD7X[i] == (vkcode&0xFF)) {
                                         scancode = KBDEXT | (i) ;
                                         return scancode ;
                                 }
                         }
                         return scancode ;
                        }
                        for (int i =0 ; i<128 ;i++) {
                                // VK_HOME (0x24) without KBDEXT is found at index 0x47 here, while
                                // the same call on type 4 returns 0.
                                if( KBD7T[i] == (vkcode&0xFF)) {
                                        scancode = i ;
                                        return scancode ;
                                }
                        }
                        // Plain codes with no entry end here. Every VK_NUMPAD value does so on
                        // type 7, since KBD7T holds navigation codes at those scancodes.
                        return scancode ;
                }

                return scancode ;
        }

}
