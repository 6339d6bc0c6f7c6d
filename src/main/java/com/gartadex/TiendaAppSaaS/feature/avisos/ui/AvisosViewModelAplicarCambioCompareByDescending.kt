/*
 * Sorts notices newest first by swapping the arguments to compareValues on fechaCreacion.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import com.gartadex.TiendaAppSaaS.feature.avisos.domain.Aviso

private class AvisosViewModelAplicarCambioCompareByDescending : Comparator<Aviso> {
    override fun compare(a: Aviso, b: Aviso): Int = compareValues(b.fechaCreacion, a.fechaCreacion)
}
