/*
 * Checks the client hub that ClienteViewModel keeps: opening management for one client, switching
 * its section and closing it. In the quotation test the hub only supplies hubClienteId. A separate
 * CotizacionesViewModel is fixed to that id and does the filtered load. The other test walks the
 * sections whose disponible flag is false and ends by closing the panel.
 */
package com.gartadex.TiendaAppSaaS.clientes

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.desktop.core.util.desktopAritmeticaModule
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.CrearClienteRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import com.gartadex.TiendaAppSaaS.feature.cliente.model.ClienteSection
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ClienteViewModel
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.request.CrearCotizacionRequest
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.request.LineaCotizacionRequest
import com.gartadex.TiendaAppSaaS.feature.cotizacion.di.cotizacionModule
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.CotizacionRepository
import com.gartadex.TiendaAppSaaS.feature.cotizacion.ui.CotizacionesViewModel
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlinx.coroutines.runBlocking

/** Las secciones del hub del cliente: sus cotizaciones y las que aún no están disponibles. */
class ClienteHubTest : PruebaClientes() {
    /**
     * Each call passes a fresh random UUID string as the first argument and keeps only the id of
     * the created client.
     */
    private suspend fun cliente(nombre: String): Long =
        koin.koin.get<ClienteRepository>().crearCliente(UUID.randomUUID().toString(), CrearClienteRequest(nombres = nombre)).id

    @Test
    fun `CLI-08 la seccion cotizaciones lista solo las del cliente`() = runBlocking<Unit> {
        // These modules are added to the inherited Koin application before CotizacionRepository
        // and CotizacionesViewModel are resolved below; the other test in this file does not load
        // them.
        koin.koin.loadModules(listOf(desktopAritmeticaModule, cotizacionModule))
        val ana = cliente("Ana López")
        val repo = koin.koin.get<CotizacionRepository>()
        // Each quotation has one line of 2 × 10.00, so its total is 20.00, which the last
        // assertion checks; the second client's quotation is the one the filter must leave out.
        suspend fun cotizar(clienteId: Long) = repo.crear(CrearCotizacionRequest("2026-05-10",
            listOf(LineaCotizacionRequest(1, "Café", Decimal("2"), Decimal("10.00"), orden = 1)), clienteId = clienteId)).id
        val suya = cotizar(ana)
        cotizar(cliente("Beto Ruiz"))
        val hub = koin.koin.get<ClienteViewModel>()
        hub.abrirGestionDesde(ana)
        // The section is switched only once the state that cuando returns holds the detail for
        // this id.
        hub.uiState.cuando { it.detalle?.id == ana }
        hub.seleccionarSeccion(ClienteSection.COTIZACIONES)
        val vm = koin.koin.get<CotizacionesViewModel>()
        vm.fijarCliente(hub.uiState.value.hubClienteId!!)
        // All three conditions are needed: the fixed client, a finished load and no load in
        // flight, so the page read below is the filtered one and not an earlier one.
        val s = vm.uiState.cuando { it.clienteFijoId == ana && it.cargado && !it.isLoading }
        assertEquals(listOf(suya), s.page.content.map { it.id })
        assertEquals("20.00", s.page.content.single().total.toFixed(2))
    }

    @Test
    fun `CLI-14 metricas, productos y documentos se abren como no disponibles`() = runBlocking<Unit> {
        val hub = koin.koin.get<ClienteViewModel>()
        val id = cliente("Ana López")
        hub.abrirGestionDesde(id)
        hub.uiState.cuando { it.detalle?.id == id }
        // Each of the three sections can still be selected and becomes hubSeccion, while its
        // disponible flag stays false.
        for (s in listOf(ClienteSection.METRICAS, ClienteSection.PRODUCTOS, ClienteSection.DOCUMENTOS)) {
            hub.seleccionarSeccion(s)
            assertEquals(s, hub.uiState.value.hubSeccion)
            assertFalse(s.disponible)
        }
        // La miga "Clientes" cierra el panel y con él el hub: vuelve la lista.
        hub.cerrarPanel()
        assertEquals(null, hub.uiState.value.hubClienteId)
    }
}
