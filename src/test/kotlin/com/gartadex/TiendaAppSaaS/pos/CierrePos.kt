package com.gartadex.TiendaAppSaaS.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.desktop.core.database.DatabaseManager
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.koin.core.KoinApplication

/**
 * Cierre de una prueba del POS como el de la app: los ViewModels pedidos con [vm] quedan en un
 * ViewModelStore, como los de una pantalla, y [cerrarPos] los limpia, espera a que sus corrutinas
 * terminen y cierra la base local antes de que JUnit borre la carpeta temporal. Sin eso, el arranque del
 * POS (pedidos, sincronización del catálogo) seguía usando la base de la prueba mientras se borraba su
 * carpeta, y lo que fallaba entonces lo reportaba el runComposeUiTest siguiente.
 */
@PublishedApi internal val vistasPorKoin = ConcurrentHashMap<KoinApplication, ViewModelStore>()

internal inline fun <reified T : ViewModel> KoinApplication.vm(): T = koin.get<T>().also { vm ->
    vistasPorKoin.getOrPut(this) { ViewModelStore() }.let { it.put(it.keys().size, vm) }
}

internal fun KoinApplication.cerrarPos() {
    vistasPorKoin.remove(this)?.let { store ->
        val trabajos = store.keys().map { store.get(it)!!.viewModelScope.coroutineContext.job }
        store.clear()
        runBlocking { withTimeout(30_000) { trabajos.joinAll() } }
    }
    koin.getOrNull<DatabaseManager>()?.closeAll()
    close()
}
