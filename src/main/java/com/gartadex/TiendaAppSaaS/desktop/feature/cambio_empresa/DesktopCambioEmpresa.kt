/*
 * Binds the three company-switch domain interfaces to their desktop implementations as Koin
 * singletons. Each one is built on its first request and then shared.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.cambio_empresa

import com.gartadex.TiendaAppSaaS.desktop.feature.cotizacion.data.sync.CotizacionSyncManager
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.sync.VentaLoteSyncManager
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.LimpiezaAlCambiarEmpresa
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.PendientesLocalesPorEmpresa
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.SubidasEnCurso
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.domain.ConfiguracionTicketRepository
import com.gartadex.TiendaAppSaaS.feature.empresa_documento.domain.InfoDocumentoEmpresaRepository
import org.koin.dsl.module

// Helpers reactivos + limpieza al cambiar de empresa para desktop. Las
// dependencias de plugins opcionales se resuelven con getOrNull.
val desktopCambioEmpresaModule = module {
    single<PendientesLocalesPorEmpresa> { PendientesLocalesDesktop(get()) }

    // Both sync managers are required here. Resolution throws if either one is not registered,
    // unlike the cleanup binding below.
    single<SubidasEnCurso> {
        SubidasEnCursoDesktop(get<VentaLoteSyncManager>(), get<CotizacionSyncManager>())
    }

    // If a repository is not registered, this passes null, and the cleanup then skips that
    // invalidation instead of failing.
    single<LimpiezaAlCambiarEmpresa> {
        LimpiezaCambioEmpresaDesktop(
            getOrNull<ConfiguracionTicketRepository>(),
            getOrNull<InfoDocumentoEmpresaRepository>()
        )
    }
}
