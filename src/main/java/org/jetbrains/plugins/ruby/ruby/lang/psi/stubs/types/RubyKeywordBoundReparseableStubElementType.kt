/*
 * Subclass of the keyword-bound reparseable element type that changes nothing but its string form,
 * which gets a "Ruby:" prefix before the parent's text.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types

import com.intellij.psi.tree.IElementType
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyKeywordBoundReparseableElementType

class RubyKeywordBoundReparseableStubElementType(debugName: String,
                                                 startTokenType: IElementType) : RubyKeywordBoundReparseableElementType(debugName, startTokenType) {

    override fun toString(): String {
        return "Ruby:${super.toString()}"
    }

}
