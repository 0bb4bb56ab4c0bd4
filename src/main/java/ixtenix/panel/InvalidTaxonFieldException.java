/*
 * Invalid-field exception that also carries the integer tab given at construction.
 */
package ixtenix.panel;

import util.InvalidFieldException;

@SuppressWarnings("serial")
class InvalidTaxonFieldException extends InvalidFieldException {

	int tab;

	InvalidTaxonFieldException(String msg, int tab) {
		super(msg);
		this.tab = tab;
	}
}
