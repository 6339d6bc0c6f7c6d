/*
 * Orders credential elements so every BANDA element sorts before all other types. Elements in the
 * same group compare equal, so a stable sort keeps their relative order.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.ui

import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.ElementoCredencial
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.TipoElementoCredencial

private class CredencialLienzoBandaComparator : Comparator<ElementoCredencial> {
    override fun compare(a: ElementoCredencial, b: ElementoCredencial): Int {
        val ta = if (a.tipo == TipoElementoCredencial.BANDA) 0 else 1
        val tb = if (b.tipo == TipoElementoCredencial.BANDA) 0 else 1
        return compareValues(ta, tb)
    }
}
