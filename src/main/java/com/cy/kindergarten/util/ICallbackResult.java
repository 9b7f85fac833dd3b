package com.cy.kindergarten.util;

/**
 * @Title: ICallbackResult
 * @Package com.cy.kindergarten.util
 */
public interface ICallbackResult {
    /**
     * Delivers a result as an untyped Object, which implementers cast themselves.
     */
    void OnBackResult(Object o);
}
