/*
 * Builds a table from Android KeyEvent key codes to Windows virtual-key codes, used for sending
 * keys to the remote session. init fills the table once: letters, digits and function keys as
 * ranges by offset, every other key one by one. getVirtualKeyCode is then a bounds-checked array
 * read. The table is sized from the running platform's highest key code, so any code the platform
 * knows but the table leaves out gives 0.
 */
package lanrira.android.afreerdp.utils;

import android.content.Context;
import android.view.KeyEvent;

/**
 * Maps Android key codes to Windows virtual-key codes. Extended keys carry 0x100 (winInput's
 * KBDEXT), so that winInput.getVirtualScancode looks them up in its extended table; every code
 * given here has a scancode there for keyboard type 4. Keys without a mapping give 0.
 */
public class KeyboardMapper {

	/**
	 * It lies above the 8-bit virtual-key range, so the low byte stays the plain code; e.g.
	 * VK_INSERT | EXT is 0x12D, whose low byte is 0x2D.
	 */
	private static final int EXT = 0x100;

	private static final int VK_BACK = 0x08;
	private static final int VK_TAB = 0x09;
	private static final int VK_RETURN = 0x0D;
	private static final int VK_PAUSE = 0x13;
	private static final int VK_CAPITAL = 0x14;
	private static final int VK_ESCAPE = 0x1B;
	private static final int VK_SPACE = 0x20;
	private static final int VK_PRIOR = 0x21;
	private static final int VK_NEXT = 0x22;
	private static final int VK_END = 0x23;
	private static final int VK_HOME = 0x24;
	private static final int VK_LEFT = 0x25;
	private static final int VK_UP = 0x26;
	private static final int VK_RIGHT = 0x27;
	private static final int VK_DOWN = 0x28;
	private static final int VK_SNAPSHOT = 0x2C;
	private static final int VK_INSERT = 0x2D;
	private static final int VK_DELETE = 0x2E;
	private static final int VK_KEY_0 = 0x30;
	private static final int VK_KEY_A = 0x41;
	private static final int VK_LWIN = 0x5B;
	private static final int VK_RWIN = 0x5C;
	private static final int VK_NUMPAD0 = 0x60;
	private static final int VK_MULTIPLY = 0x6A;
	private static final int VK_ADD = 0x6B;
	private static final int VK_SUBTRACT = 0x6D;
	private static final int VK_DECIMAL = 0x6E;
	private static final int VK_DIVIDE = 0x6F;
	private static final int VK_F1 = 0x70;
	private static final int VK_NUMLOCK = 0x90;
	private static final int VK_SCROLL = 0x91;
	private static final int VK_LSHIFT = 0xA0;
	private static final int VK_RSHIFT = 0xA1;
	private static final int VK_LCONTROL = 0xA2;
	private static final int VK_RCONTROL = 0xA3;
	private static final int VK_LMENU = 0xA4;
	private static final int VK_RMENU = 0xA5;
	private static final int VK_OEM_1 = 0xBA;
	private static final int VK_OEM_PLUS = 0xBB;
	private static final int VK_OEM_COMMA = 0xBC;
	private static final int VK_OEM_MINUS = 0xBD;
	private static final int VK_OEM_PERIOD = 0xBE;
	private static final int VK_OEM_2 = 0xBF;
	private static final int VK_OEM_3 = 0xC0;
	private static final int VK_OEM_4 = 0xDB;
	private static final int VK_OEM_5 = 0xDC;
	private static final int VK_OEM_6 = 0xDD;
	private static final int VK_OEM_7 = 0xDE;

	/**
	 * Indexed by Android key code; 0 where there is no mapping.
	 */
	private int[] keymap = null;

	/**
	 * Builds the table; call before getVirtualKeyCode.
	 */
	public void init(Context context) {
		// The plus one makes the highest key code itself a valid index.
		keymap = new int[KeyEvent.getMaxKeyCode() + 1];

		// letters, digits and function keys are contiguous on both sides
		for (int i = 0; i < 26; i++) {
			// e.g. KEYCODE_C is KEYCODE_A + 2, so it maps to 0x41 + 2 = 0x43.
			keymap[KeyEvent.KEYCODE_A + i] = VK_KEY_A + i;
		}
		for (int i = 0; i < 10; i++) {
			// Top-row and numpad digits get different codes: KEYCODE_5 gives 0x35, and
			// KEYCODE_NUMPAD_5 gives 0x65.
			keymap[KeyEvent.KEYCODE_0 + i] = VK_KEY_0 + i;
			keymap[KeyEvent.KEYCODE_NUMPAD_0 + i] = VK_NUMPAD0 + i;
		}
		for (int i = 0; i < 12; i++) {
			// Only F1 to F12 are mapped: i = 11 gives VK_F1 + 11 = 0x7B, and higher function keys
			// stay 0.
			keymap[KeyEvent.KEYCODE_F1 + i] = VK_F1 + i;
		}

		keymap[KeyEvent.KEYCODE_ENTER] = VK_RETURN;
		// Android's DEL is the backspace key; the forward delete key is KEYCODE_FORWARD_DEL,
		// mapped below.
		keymap[KeyEvent.KEYCODE_DEL] = VK_BACK;
		keymap[KeyEvent.KEYCODE_TAB] = VK_TAB;
		keymap[KeyEvent.KEYCODE_SPACE] = VK_SPACE;
		keymap[KeyEvent.KEYCODE_ESCAPE] = VK_ESCAPE;
		keymap[KeyEvent.KEYCODE_CAPS_LOCK] = VK_CAPITAL;
		keymap[KeyEvent.KEYCODE_NUM_LOCK] = VK_NUMLOCK;
		keymap[KeyEvent.KEYCODE_SCROLL_LOCK] = VK_SCROLL;

		keymap[KeyEvent.KEYCODE_SHIFT_LEFT] = VK_LSHIFT;
		keymap[KeyEvent.KEYCODE_SHIFT_RIGHT] = VK_RSHIFT;
		keymap[KeyEvent.KEYCODE_CTRL_LEFT] = VK_LCONTROL;
		// Left and right modifiers get separate codes, and of these only right Ctrl, right Alt and
		// the two Windows keys carry EXT.
		keymap[KeyEvent.KEYCODE_CTRL_RIGHT] = VK_RCONTROL | EXT;
		keymap[KeyEvent.KEYCODE_ALT_LEFT] = VK_LMENU;
		keymap[KeyEvent.KEYCODE_ALT_RIGHT] = VK_RMENU | EXT;
		keymap[KeyEvent.KEYCODE_META_LEFT] = VK_LWIN | EXT;
		keymap[KeyEvent.KEYCODE_META_RIGHT] = VK_RWIN | EXT;

		// e.g. DPAD_UP gives 0x26 | 0x100 = 0x126, and the whole navigation block is marked
		// extended in the same way.
		keymap[KeyEvent.KEYCODE_DPAD_UP] = VK_UP | EXT;
		keymap[KeyEvent.KEYCODE_DPAD_DOWN] = VK_DOWN | EXT;
		keymap[KeyEvent.KEYCODE_DPAD_LEFT] = VK_LEFT | EXT;
		keymap[KeyEvent.KEYCODE_DPAD_RIGHT] = VK_RIGHT | EXT;
		keymap[KeyEvent.KEYCODE_INSERT] = VK_INSERT | EXT;
		keymap[KeyEvent.KEYCODE_FORWARD_DEL] = VK_DELETE | EXT;
		keymap[KeyEvent.KEYCODE_MOVE_HOME] = VK_HOME | EXT;
		keymap[KeyEvent.KEYCODE_MOVE_END] = VK_END | EXT;
		keymap[KeyEvent.KEYCODE_PAGE_UP] = VK_PRIOR | EXT;
		keymap[KeyEvent.KEYCODE_PAGE_DOWN] = VK_NEXT | EXT;
		keymap[KeyEvent.KEYCODE_SYSRQ] = VK_SNAPSHOT | EXT;
		keymap[KeyEvent.KEYCODE_BREAK] = VK_PAUSE | EXT;

		// These are the OEM codes of a US layout; which character comes out depends on the
		// keyboard layout of the remote side.
		keymap[KeyEvent.KEYCODE_MINUS] = VK_OEM_MINUS;
		keymap[KeyEvent.KEYCODE_EQUALS] = VK_OEM_PLUS;
		keymap[KeyEvent.KEYCODE_LEFT_BRACKET] = VK_OEM_4;
		keymap[KeyEvent.KEYCODE_RIGHT_BRACKET] = VK_OEM_6;
		keymap[KeyEvent.KEYCODE_BACKSLASH] = VK_OEM_5;
		keymap[KeyEvent.KEYCODE_SEMICOLON] = VK_OEM_1;
		keymap[KeyEvent.KEYCODE_APOSTROPHE] = VK_OEM_7;
		keymap[KeyEvent.KEYCODE_GRAVE] = VK_OEM_3;
		keymap[KeyEvent.KEYCODE_COMMA] = VK_OEM_COMMA;
		keymap[KeyEvent.KEYCODE_PERIOD] = VK_OEM_PERIOD;
		keymap[KeyEvent.KEYCODE_SLASH] = VK_OEM_2;

		keymap[KeyEvent.KEYCODE_NUMPAD_MULTIPLY] = VK_MULTIPLY;
		keymap[KeyEvent.KEYCODE_NUMPAD_ADD] = VK_ADD;
		keymap[KeyEvent.KEYCODE_NUMPAD_SUBTRACT] = VK_SUBTRACT;
		keymap[KeyEvent.KEYCODE_NUMPAD_DOT] = VK_DECIMAL;
		// Of the numpad operators only divide and enter carry EXT, so numpad Enter gives 0x10D
		// while the main Enter gives 0x0D.
		keymap[KeyEvent.KEYCODE_NUMPAD_DIVIDE] = VK_DIVIDE | EXT;
		keymap[KeyEvent.KEYCODE_NUMPAD_ENTER] = VK_RETURN | EXT;
	}

	/**
	 * For example KEYCODE_A gives 0x41 and KEYCODE_DPAD_LEFT gives 0x125; 0 when the key has no
	 * mapping.
	 */
	public int getVirtualKeyCode(int keycode) {
		// Out-of-range codes give 0 just like unmapped keys, so a caller cannot tell the two cases
		// apart.
		if (keycode < 0 || keycode >= keymap.length) {
			return 0;
		}
		return keymap[keycode];
	}
}
