/*
 * Declares a subclass of BaseComponent that adds or overrides nothing.
 */
package app.base;

import app.component.BaseComponent;

public class LegacyBase extends BaseComponent {
}
