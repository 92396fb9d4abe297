/*
 * KcDialActivity calls OnInputNumber only when its number changes from empty to non-empty or back.
 */
package com.brasanix.view;

/** Told by the dial and contacts tabs whether their input holds digits. */
public interface IKcInputNumberListener {

	void OnInputNumber(boolean hasNumber);

	void OnContactsInputNumber(boolean hasNumber);
}
