package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.di

import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.api.ReporteFiscalApiService
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.repository.ReporteFiscalRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.ReporteFiscalRepository
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui.ReporteFiscalViewModel
import io.ktor.client.HttpClient
import org.koin.dsl.module

val reportesFiscalModule = module {
    single { ReporteFiscalApiService(get<HttpClient>()) }

    single<ReporteFiscalRepository> {
        val sessionManager = get<SessionManager>()
        // The clock reads the session on every call, so a zone change still takes effect.
        ReporteFiscalRepositoryImpl(get()) {
            ahoraEmpresa(sessionManager.userInfo.value?.empresa_zona_horaria ?: "America/Guatemala")
        }
    }

    // A new view model per injection; the optional helpers are null when not registered.
    factory {
        ReporteFiscalViewModel(
            repository = get(),
            sessionManager = get(),
            aritmetica = getOrNull<AritmeticaDecimal>(),
            uiMessageBus = getOrNull<UiMessageBus>(),
        )
    }
}
