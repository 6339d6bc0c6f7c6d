/*
 * Stores each list's page size and the product and presentation view choices in a properties file,
 * returning fixed defaults when a value is missing, invalid or unreadable. Reads call
 * `file.read()` on the caller's thread without taking the lock. Writes take the shared mutex and
 * then switch to `Dispatchers.IO`, so saves from this instance run one at a time. The Koin module
 * registers a single shared instance.
 */
package com.gartadex.TiendaAppSaaS.desktop.core.session

import com.gartadex.TiendaAppSaaS.core.preferences.ListadoPaginado
import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.preferences.TAMANOS_PAGINA
import java.nio.file.Path
import java.util.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.koin.dsl.module

/**
 * Persistencia desktop de las preferencias de listado en un `.properties` propio.
 *
 * Las escrituras se serializan con un mutex y se hacen en [Dispatchers.IO] vía
 * [DesktopSettingsFile].
 */
internal class DesktopPreferenciasListado(
  path: Path = desktopSettingsDirectory().resolve("listados.properties"),
) : PreferenciasListado {
  private val file = DesktopSettingsFile(path)

  /**
   * Only the write paths (`guardarTamanoPagina` and `escribir`) take this lock; the readers never
   * wait on it.
   */
  private val mutex = Mutex()

  // =====================================================================
  // Tamaño de página (por listado)
  // =====================================================================

  override fun tamanoPagina(listado: ListadoPaginado): Int =
    try {
      // The key is `pageSize.` followed by the list's `clave`, the same key that
      // `guardarTamanoPagina` writes.
      val guardado = file.read().getStringOrNull("pageSize.${listado.clave}")
      // A value that is not a number (such as "abc") or a number outside TAMANOS_PAGINA falls back
      // to `listado.porDefecto`.
      guardado?.toIntOrNull()?.takeIf { it in TAMANOS_PAGINA } ?: listado.porDefecto
    } catch (e: Exception) {
      // Any read failure yields the default instead of propagating to the UI.
      listado.porDefecto
    }

  override suspend fun guardarTamanoPagina(listado: ListadoPaginado, tamano: Int) {
    // Sizes outside TAMANOS_PAGINA are dropped silently and nothing is written.
    if (tamano !in TAMANOS_PAGINA) return
    mutex.withLock {
      withContext(Dispatchers.IO) {
        try {
          file.write("pageSize.${listado.clave}", tamano.toString())
        } catch (e: Exception) {
          // The failure is only logged, so the caller continues as if the save succeeded.
          Logger.getLogger(javaClass.name)
            .warning("No se pudo guardar el tamaño de página de ${listado.clave}")
        }
      }
    }
  }

  // =====================================================================
  // Productos
  // =====================================================================

  override fun costosProductosVisibles(): Boolean =
    leer(CLAVE_COSTOS_VISIBLES)?.toBooleanStrictOrNull() ?: true

  /**
   * Stored as "true" or "false"; the reader accepts only those exact strings and otherwise returns
   * true.
   */
  override suspend fun guardarCostosProductosVisibles(visibles: Boolean) {
    escribir(mapOf(CLAVE_COSTOS_VISIBLES to visibles.toString()))
  }

  override fun vistaProductos(): String {
    val valor = leer(CLAVE_VISTA)
    // Saving does not check the value. An unknown stored value such as "TABLE" is filtered here
    // and becomes "LIST".
    return if (valor != null && valor in VISTAS_PRODUCTOS) valor else "LIST"
  }

  override suspend fun guardarVistaProductos(vista: String) {
    escribir(mapOf(CLAVE_VISTA to vista))
  }

  // =====================================================================
  // Presentaciones (vista global)
  // =====================================================================

  override fun vistaPresentaciones(): String {
    val valor = leer(CLAVE_PRESENTACIONES_VISTA)
    // Unknown or missing values become "VENTA", which must remain a member of
    // VISTAS_PRESENTACIONES.
    return if (valor != null && valor in VISTAS_PRESENTACIONES) valor else "VENTA"
  }

  override fun ordenPresentaciones(): String {
    val valor = leer(CLAVE_PRESENTACIONES_ORDEN)
    return if (valor != null && valor in ORDENES_PRESENTACIONES) valor else "NINGUNO"
  }

  /**
   * Both keys are written while holding the lock once, so another save from this instance cannot
   * run between them.
   */
  override suspend fun guardarVistaPresentaciones(vista: String, orden: String) {
    escribir(
      mapOf(
        CLAVE_PRESENTACIONES_VISTA to vista,
        CLAVE_PRESENTACIONES_ORDEN to orden,
      ),
    )
  }

  // =====================================================================
  // Interno
  // =====================================================================

  private fun leer(clave: String): String? =
    try {
      // The file is read again on every call, so a value saved earlier is returned afterwards.
      file.read().getStringOrNull(clave)
    } catch (e: Exception) {
      null
    }

  private suspend fun escribir(valores: Map<String, String>) {
    mutex.withLock {
      withContext(Dispatchers.IO) {
        try {
          // The loop stops at the first exception, so any keys after the failing one are not
          // written.
          for ((clave, valor) in valores) file.write(clave, valor)
        } catch (e: Exception) {
          Logger.getLogger(javaClass.name)
            .warning("No se pudo guardar ${valores.keys.joinToString()}")
        }
      }
    }
  }

  private companion object {
    const val CLAVE_COSTOS_VISIBLES = "productos.costosVisibles"
    const val CLAVE_VISTA = "productos.vista"
    val VISTAS_PRODUCTOS = setOf("LIST", "GRID")

    const val CLAVE_PRESENTACIONES_VISTA = "presentaciones.vista"
    const val CLAVE_PRESENTACIONES_ORDEN = "presentaciones.orden"
    val VISTAS_PRESENTACIONES = setOf("TODOS", "VENTA", "INVENTARIO")
    val ORDENES_PRESENTACIONES = setOf("NINGUNO", "FACTOR_CONVERSION", "PRECIO_DESC")
  }
}

/**
 * Módulo Koin que registra la implementación Desktop de las preferencias de listado.
 */
val desktopListadosModule = module {
    // A single instance means every caller shares one mutex and one settings file.
    single<PreferenciasListado> { DesktopPreferenciasListado() }
}
