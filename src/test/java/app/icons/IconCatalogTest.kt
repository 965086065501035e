/*
 * Checks the two icon catalogs: each builds a map from glyph to name, and each loads its font
 * family lazily and only once.
 */
package app.icons

import androidx.compose.ui.text.font.FontFamily
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class IconCatalogTest {
    @Test
    fun mapsGiveEachGlyphItsName() {
        // Phosphor's map is keyed by Int, Material's by String.
        val phosphor = PhosphorIcons.buildIconMap()
        assertEquals(1512, phosphor.size)
        assertEquals("acorn", phosphor[60314])
        // One glyph can carry several names, joined by a comma and a space.
        assertEquals("folder, folder-notch", phosphor[57930])
        val material = MaterialIcons.buildIconMap()
        assertEquals(2189, material.size)
        assertEquals("10k", material["\ue951"])
        assertEquals("zoom_out_map", material["\ue56b"])
    }

    @Test
    fun fontsAreCreatedOnceOnFirstUse() {
        // These isInitialized checks hold only if nothing in the run has read the fonts before.
        assertFalse(PhosphorIcons.font.isInitialized())
        val phosphor = PhosphorIcons.font.value
        assertTrue(phosphor is FontFamily)
        assertSame(phosphor, PhosphorIcons.font.value)
        assertFalse(MaterialIcons.iconSet.isInitialized())
        val material = MaterialIcons.iconSet.value
        assertTrue(material is FontFamily && material != phosphor)
        assertSame(material, MaterialIcons.iconSet.value)
    }
}
