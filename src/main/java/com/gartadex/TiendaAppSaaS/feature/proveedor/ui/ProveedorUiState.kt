/*
 * Holds the provider screen's state and the helpers that feed it. validarDiasFrecuencia checks
 * visit or delivery days against a frequency. The toFormState mappers copy a provider detail or a
 * contact into the editable form types, turning null text into empty strings. ProveedorUiState
 * groups the list, filter, panel, form, dialog, purchase and export state, and its consulta builds
 * the list query from the applied filters. A null frequency becomes an empty string in the form,
 * and validarDiasFrecuencia accepts an empty string through its else branch.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraResumenResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ContactoProveedorResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorResumenResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.domain.ProveedorFiltroConsulta
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.ProveedorPanelMode
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.RegimenFiscalProveedor
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import kotlinx.datetime.LocalDate

/**
 * Frecuencias admitidas, en orden.
 */
val FRECUENCIAS = listOf("SEMANAL", "QUINCENAL", "MENSUAL")

/** Valida la selección de días según la frecuencia elegida. Devuelve el error o null si es válida. */
fun validarDiasFrecuencia(frecuencia: String, dias: Set<Int>): String? = when (frecuencia) {
    "SEMANAL" -> if (dias.isEmpty()) "Selecciona al menos un día de la semana" else null
    "QUINCENAL" -> {
        // Sets of size 0 and 1 return here, so the ord[1] read below always finds two elements.
        if (dias.size < 2) "Debes ingresar dos días del mes"
        else {
            // Sorting compares the days by value, not by the order they were picked: {20, 5} gives
            // [5, 20]. With more than two days, only the two smallest are compared.
            val ord = dias.sorted()
            if (ord[0] >= ord[1]) "El día 1 debe ser menor que el día 2" else null
        }
    }
    "MENSUAL" -> if (dias.isEmpty()) "Ingresa el día del mes" else null
    else -> null
}

/**
 * Convierte el detalle del proveedor ([ProveedorDetalleResponse]) en el form
 * [ProveedorFormState] con el que se edita: aplana `null` a string vacío y
 * convierte listas y decimales a sus tipos de UI. Un límite de crédito no
 * positivo queda en null.
 */
fun ProveedorDetalleResponse.toFormState() = ProveedorFormState(
    nombre = nombre,
    tagsBusqueda = tagsBusqueda.orEmpty(),
    razonSocial = razonSocial.orEmpty(),
    nombreComercial = nombreComercial.orEmpty(),
    nit = nit.orEmpty(),
    telefono = telefono.orEmpty(),
    telefonoSecundario = telefonoSecundario.orEmpty(),
    correo = correo.orEmpty(),
    direccion = direccion.orEmpty(),
    latitud = latitud?.toString().orEmpty(),
    longitud = longitud?.toString().orEmpty(),
    permiteCredito = permiteCredito,
    limiteCreditoCents = limiteCredito.takeIf { it.signum() > 0 }?.aCentavos(),
    diasCredito = diasCredito?.toString().orEmpty(),
    diasVisita = diasVisita?.toSet().orEmpty(),
    visitaFrecuencia = visitaFrecuencia.orEmpty(),
    horaVisita = horaVisita.orEmpty(),
    diasEntrega = diasEntrega?.toSet().orEmpty(),
    entregaFrecuencia = entregaFrecuencia.orEmpty(),
    horaEntrega = horaEntrega.orEmpty(),
    emiteFactura = emiteFactura,
    regimenFiscal = RegimenFiscalProveedor.from(regimenFiscal),
    esAgenteRetencionIva = esAgenteRetencionIva,
    observacion = observacion.orEmpty(),
)

/** Convierte un contacto del proveedor en su [ContactoFormState]. */
fun ContactoProveedorResponse.toFormState() = ContactoFormState(
    nombreCompleto = nombreCompleto,
    telefono = telefono.orEmpty(),
    telefonoSecundario = telefonoSecundario.orEmpty(),
    cargo = cargo.orEmpty(),
    correo = correo.orEmpty(),
    nota = nota.orEmpty(),
)

/**
 * Immutable screen state that changes by copying. The defaults describe an empty first screen:
 * nothing loaded, a page size of 10, no selection, and a closed panel and dialogs. busqueda is
 * kept apart from busquedaAplicada, and only busquedaAplicada reaches the query, so typing alone
 * does not change the list. hoy starts at 1970-01-01.
 */
data class ProveedorUiState(
    val page: PageResponse<ProveedorResumenResponse> = PageResponse(),
    val listaConsulta: Pair<ProveedorFiltroConsulta, Int>? = null,
    val listaCargada: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val pageSize: Int = 10,
    val permisoDenegado: Boolean = false,
    val hoy: LocalDate = LocalDate(1970, 1, 1),

    // Filtros padre
    val busqueda: String = "",
    val busquedaAplicada: String = "",
    val filtroEstado: Boolean? = null,
    val filtroPermiteCredito: Boolean? = null,
    val filtroSoloConDeuda: Boolean? = null,
    val orden: ProveedorOrden? = null,
    val ascendente: Boolean = true,
    val filtroAbierto: Boolean = false,
    val filtroDraft: ProveedorFiltroDraft = ProveedorFiltroDraft(),

    // Panel
    val selectedId: Long? = null,
    val panelMode: ProveedorPanelMode = ProveedorPanelMode.NONE,
    val detalle: ProveedorDetalleResponse? = null,
    val isDetalleLoading: Boolean = false,
    val detalleError: String? = null,

    // Crear/editar
    val form: ProveedorFormState = ProveedorFormState(),
    val isLoadingEdicion: Boolean = false,
    val edicionError: String? = null,
    val isSubmitting: Boolean = false,
    val formError: String? = null,
    val subiendoImagen: Boolean = false,

    // Confirmaciones
    val eliminar: EliminarProveedorDialogState? = null,
    val eliminarFisico: ConfirmacionDialogState? = null,
    val contactoDialog: ContactoDialogState? = null,
    val eliminarContacto: ConfirmacionDialogState? = null,

    // Compras del proveedor
    val comprasPage: PageResponse<CompraResumenResponse> = PageResponse(),
    val isComprasLoading: Boolean = false,
    val comprasError: String? = null,
    val comprasCargadas: Boolean = false,
    val selectedCompraId: Long? = null,

    // Exportación de compras
    val isExportando: Boolean = false,
    val avisoArchivo: AvisoArchivo? = null,
) {
    // Maps ascendente to the direction string the API takes.
    fun direccionApi(): String = if (ascendente) "asc" else "desc"

    // Builds the list query. A blank applied search becomes null. orden is null when no field is
    // set, and the direction is sent only together with a field, so ascendente alone has no
    // effect. For example, SALDO with ascendente false gives orden "saldo" and direccion "desc".
    // The three filter flags pass through unchanged, null included.
    fun consulta(): ProveedorFiltroConsulta = ProveedorFiltroConsulta(
        q = busquedaAplicada.ifBlank { null },
        estado = filtroEstado,
        permiteCredito = filtroPermiteCredito,
        conDeuda = filtroSoloConDeuda,
        orden = orden?.apiValue,
        direccion = if (orden != null) direccionApi() else null,
    )
}
