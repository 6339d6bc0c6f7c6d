/*
 * Reports whether sales or quote uploads are active by merging the progress streams of both sync
 * managers.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.cambio_empresa

import com.gartadex.TiendaAppSaaS.desktop.feature.cotizacion.data.sync.CotizacionSyncManager
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.sync.VentaLoteSyncManager
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.SubidasEnCurso
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

// "Corriendo" = alguno de los workers (ventas o cotizaciones) no está en espera.
class SubidasEnCursoDesktop(
    ventas: VentaLoteSyncManager,
    cotizaciones: CotizacionSyncManager
) : SubidasEnCurso {
    /**
     * Emits only after both streams have produced a value. A null progress counts as idle, so
     * (null, not waiting) yields true.
     */
    override val corriendo: Flow<Boolean> = combine(
        ventas.observarProgreso(),
        cotizaciones.observarProgreso()
    ) { v, c -> (v != null && !v.enEspera) || (c != null && !c.enEspera) }
}
