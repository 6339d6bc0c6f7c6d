package com.gartadex.TiendaAppSaaS.desktop.feature.producto.di

import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.database.DatabaseManager
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.repository.ComboSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository.ProductoSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.imagenes.DescargaImagenesCatalogo
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.api.ComboSyncApiService
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.api.ProductoSyncApiService
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository

import io.ktor.client.HttpClient

import java.nio.file.Path

import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Módulo Koin del Servidor Desktop para la feature de sincronización de productos.
 *
 * Cablea:
 *  - [DatabaseManager]         -> gestor de base de datos del servidor
 *  - [ProductoSyncApiService]  -> comunicación HTTP sobre el [HttpClient] registrado en Koin
 *  - [ProductoSyncRepositoryImpl] -> implementación Desktop del contrato [ProductoSyncRepository]
 *  - [DescargaImagenesCatalogo], [ComboSyncApiService], [ComboSyncRepositoryImpl]
 */
fun desktopProductoSyncModule(directorioServidor: Path) = module {

    // 1. Gestor de BD del servidor, creado sobre el directorio del servidor
    single { DatabaseManager(directorioServidor) }

    // 2. Servicio API de productos sobre el HttpClient compartido
    single { ProductoSyncApiService(get<HttpClient>()) }

    // 3. Repositorio Sync (Implementación JVM/Desktop) — bind a ProductoSyncRepository
    single {
        // Registered under its concrete type, with ProductoSyncRepository as an extra binding, so
        // both lookups get this one instance. Step 4 requests the concrete type, so declaring this
        // as single<ProductoSyncRepository> would make that lookup fail.
        ProductoSyncRepositoryImpl(
            get<ProductoSyncApiService>(),
            get<DatabaseManager>(),
            get<SessionManager>()
        )
    } bind ProductoSyncRepository::class

    // 4. Descarga de imágenes del catálogo
    single { DescargaImagenesCatalogo(get<ProductoSyncRepositoryImpl>()) }

    // 5. Combos: cliente HTTP + repositorio JVM
    single { ComboSyncApiService(get<HttpClient>()) }
    single {
        // Unlike products, this has no interface binding, so it resolves only as
        // ComboSyncRepositoryImpl. It shares the same DatabaseManager singleton, and therefore the
        // same server directory, with products.
        ComboSyncRepositoryImpl(
            get<ComboSyncApiService>(),
            get<DatabaseManager>(),
            get<SessionManager>()
        )
    }
}
