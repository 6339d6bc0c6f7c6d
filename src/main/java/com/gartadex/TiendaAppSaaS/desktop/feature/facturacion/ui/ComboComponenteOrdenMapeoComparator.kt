/*
 * Orders ComboComponenteSyncEntity values by ascending orden through compareValues, which ranks a
 * null orden before any non-null one.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboComponenteSyncEntity

private class ComboComponenteOrdenMapeoComparator : Comparator<ComboComponenteSyncEntity> {
    override fun compare(
        a: ComboComponenteSyncEntity,
        b: ComboComponenteSyncEntity
    ): Int = compareValues(a.orden, b.orden)
}
