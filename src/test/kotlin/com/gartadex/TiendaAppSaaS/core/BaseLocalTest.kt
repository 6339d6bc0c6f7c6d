package com.gartadex.TiendaAppSaaS.core

import com.gartadex.TiendaAppSaaS.desktop.core.database.DatabaseManager
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoEntity
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.io.TempDir

/** La base local por empresa (Room sobre el driver empaquetado) guarda y relee una venta en curso. */
class BaseLocalTest {
    @TempDir
    lateinit var carpeta: Path

    @Test
    fun `SYNC-07 guarda y recupera una venta en curso tras reabrir la base de la empresa`() = runBlocking {
        val venta = VentaEnCursoEntity(
            uuidSync = "u-1", usuarioEmpresaId = 5L, tipoVenta = "CONTADO", total = 1250L,
            clienteNombreSnapshot = "Ana", fechaCreacion = 1L, fechaActualizacion = 1L,
        )
        val primera = DatabaseManager(carpeta)
        val id = primera.getDatabase(7L).ventaEnCursoDao().insertar(venta)
        primera.closeAll()

        // Al reabrir, Room valida el esquema contra el archivo ya creado.
        val segunda = DatabaseManager(carpeta)
        val dao = segunda.getDatabase(7L).ventaEnCursoDao()
        assertEquals(venta.copy(idLocal = id), dao.getById(id))
        assertEquals(listOf(id), dao.getVentasEnCurso(5L).map { it.idLocal })
        segunda.closeAll()
    }
}
