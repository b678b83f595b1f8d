/*
 * Abstract base implementing SecurityController that adds no members of its own.
 */
package com.solraria.kaas.core.security.controller;

import com.solraria.kaas.core.security.SecurityController;

public abstract class AbstractSecurityController implements SecurityController {
}
