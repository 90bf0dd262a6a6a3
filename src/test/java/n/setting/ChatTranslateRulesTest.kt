/*
 * Tests, under Robolectric, how LanguageSwitchParser.parse turns a leading "#" command into a
 * language pair, and how ChatTranslateViewModel.checkInput turns bad input into a string resource,
 * with null meaning accepted.
 */
package n.setting

import app.text.translator.core.viewmodel.ChatTranslateViewModel
import app.util.LanguageSwitchParser
import com.garvavan.text.translate.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatTranslateRulesTest {
    @Test
    fun switchCommandAndInputChecks() {
        assertEquals(Pair("fr", "de"), LanguageSwitchParser.parse(" #fr  de "))
        assertEquals(Pair("fr", LanguageSwitchParser.keyword()), LanguageSwitchParser.parse("#fr speak"))
        assertEquals(Pair("fr", ""), LanguageSwitchParser.parse("#fr"))
        // The command must open the text; after other words it is not parsed.
        assertNull(LanguageSwitchParser.parse("hello #fr de"))
        assertEquals(R.string.pls_retry, ChatTranslateViewModel.checkInput("  "))
        assertEquals(R.string.content_too_large, ChatTranslateViewModel.checkInput("a".repeat(ChatTranslateViewModel.MAX_LENGTH + 1)))
        // MAX_LENGTH itself is allowed; only one more character fails.
        assertNull(ChatTranslateViewModel.checkInput("a".repeat(ChatTranslateViewModel.MAX_LENGTH)))
    }
}
