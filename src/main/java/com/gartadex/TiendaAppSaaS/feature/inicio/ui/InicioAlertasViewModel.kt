/*
 * Builds the home screen's alert panel and publishes it as a StateFlow of InicioAlertasUiState.
 * Each reload turns the selected RangoFecha and a company-timezone "today" into a date pair, then
 * fetches one summary from the repository. Each section of that summary becomes at most three
 * AlertaInicio rows, and the sections are concatenated in a fixed order and capped at twelve rows.
 * Rows without an image then get catalog thumbnails. A generation counter lets only the newest
 * reload write its result, and any failure other than cancellation becomes an empty panel with
 * sinDatos set.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.core.util.hoyEmpresa
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.inicio.domain.InicioAlertasRepository
import com.gartadex.TiendaAppSaaS.feature.inicio.domain.PorVencer
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CostoReferenciaSospechoso
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.PrecioSinAjustarItem
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.PreciosSinAjustar
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentaSinCostoProducto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentasBajoCosto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentasSinCosto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import java.util.concurrent.CancellationException

/**
 * The hoy lambda runs on every reload, so a date change after the view model is created is picked
 * up. It falls back to the America/Guatemala zone when there is no user info or the user info has
 * no zone.
 */
class InicioAlertasViewModel(
    internal val repository: InicioAlertasRepository,
    private val sessionManager: SessionManager,
    /**
     * Opcional: completa con la foto del catálogo las alertas que llegan sin
     * imagen. Default null = alerta sin foto.
     */
    private val productoSync: ProductoSyncRepository? = null,
    private val hoy: () -> LocalDate = {
        hoyEmpresa(sessionManager.userInfo.value?.empresa_zona_horaria ?: "America/Guatemala")
    },
) : BaseViewModel() {

    // Single source of truth for the screen. It is written only through update, and the public
    // read-only view below exposes it.
    private val _uiState = MutableStateFlow(InicioAlertasUiState())
    val uiState: StateFlow<InicioAlertasUiState> = _uiState.asStateFlow()

    /** Consecutivo de recarga para descartar respuestas viejas (antireentrada). */
    private var generacion = 0

    // A getter rather than a stored value, so each call asks the session again and reflects its
    // current permissions.
    val puedeVer: Boolean
        get() = sessionManager.hasPermission(AppPermission.REPORTES_PRODUCTOS_VER)

    // Loads once per screen: nothing happens when a load already finished or is still running.
    // Otherwise it delegates to recargar, which may itself do nothing when permission is missing.
    fun cargarSiHaceFalta() {
        val s = _uiState.value
        if (s.cargado || s.cargando) return
        recargar()
    }

    // The range is written to state before recargar runs, because recargar reads the range from
    // state. Choosing the current range again does nothing.
    fun cambiarRango(rango: RangoFecha) {
        if (rango == _uiState.value.rango) return
        _uiState.update { it.copy(rango = rango) }
        recargar()
    }

    // Without permission it returns before touching state, so cargando and cargado stay as they
    // were.
    fun recargar() {
        if (!puedeVer) return
        // This call's generation. A later call raises generacion, which makes this call's result
        // stale.
        val miGen = ++generacion
        val rango = _uiState.value.rango
        // The dates are computed before launching, so the query uses the range and "today" that
        // were current when the call was made.
        val (desde, hasta) = rango.fechas(hoy())

        // Set synchronously before the coroutine starts, so a cargarSiHaceFalta call made right
        // after sees the load as in flight.
        _uiState.update { it.copy(cargando = true) }
        viewModelScope.launch {
            // Null means the query threw, apart from cancellation, or returned null; both lead to
            // sinDatos.
            val resumen = consultar { repository.resumen(desde, hasta) }

            // The section order decides what survives the cap. Five sections of up to three rows
            // give at most 15 rows against a cap of 12. When the first four sections each fill
            // their three rows, the price rows are dropped entirely. Photos are looked up after
            // the cap, so only rows that will be shown are queried.
            val filas = if (resumen == null) emptyList() else buildList {
                addAll(filasBajoCosto(resumen.ventasBajoCosto, rango))
                addAll(filasSinCosto(resumen.ventasSinCosto))
                addAll(filasPorVencer(resumen.porVencer))
                addAll(filasCostoDudoso(resumen.costoReferenciaSospechoso))
                addAll(filasPrecios(resumen.preciosSinAjustar))
            }.take(MAX_FILAS).let { conFotosDelCatalogo(it) }

            // Checked after every suspension point. A stale result is discarded without touching
            // state, and the newer reload is left to clear cargando.
            if (miGen != generacion) return@launch

            // Suma de los totales de todas las secciones.
            val total = resumen?.let {
                (it.ventasBajoCosto?.totalProductos?.toLong() ?: 0L) +
                    (it.ventasSinCosto?.totalProductos?.toLong() ?: 0L) +
                    (it.costoReferenciaSospechoso?.totalProductos?.toLong() ?: 0L) +
                    (it.preciosSinAjustar?.total ?: 0L) +
                    (it.sinRotar?.total ?: 0L) +
                    (it.bajoMinimo?.total ?: 0L) +
                    (it.porVencer?.total ?: 0L)
            } ?: 0L

            // The total counts every section, including sinRotar and bajoMinimo, which produce no
            // rows, and it uses section totals rather than item counts. It can therefore exceed
            // the rows shown: 4 below-cost products plus 10 unmoved ones give 14, with only three
            // rows.
            val sinRotar = resumen?.sinRotar
            // The unmoved-stock and below-minimum summaries are set only when their total is above
            // zero, and null otherwise.
            _uiState.update {
                it.copy(
                    cargando = false,
                    cargado = true,
                    alertas = filas,
                    sinMovimiento = sinRotar?.takeIf { s -> s.total > 0 }?.let { s ->
                        ResumenSinMovimiento(s.total, s.valorParadoTotal.formatCurrencyWithSymbol())
                    },
                    bajoMinimo = resumen?.bajoMinimo?.takeIf { s -> s.total > 0 }
                        ?.let { ResumenBajoMinimo(it.total) },
                    total = total,
                    sinDatos = resumen == null,
                )
            }
        }
    }

    /** Ejecuta [bloque]; cualquier error, salvo la cancelación, da null. */
    private suspend fun <T> consultar(bloque: suspend () -> T): T? =
        try {
            // Errors that are not Exceptions are not caught here and propagate.
            bloque()
        } catch (e: CancellationException) {
            // No engullir la cancelación (rompería la estructura de concurrencia).
            throw e
        } catch (_: Exception) {
            // The caller cannot tell a failure from a block that legitimately returned null.
            null
        }

    /**
     * Completa con la foto del catálogo las alertas que llegaron sin imagen.
     * Sin [productoSync] o si la consulta falla, devuelve [lista] tal cual.
     */
    private suspend fun conFotosDelCatalogo(lista: List<AlertaInicio>): List<AlertaInicio> {
        // Without a catalog repository the rows keep whatever image the summary brought.
        val sync = productoSync ?: return lista
        // Null and blank URLs both count as missing. Duplicate product ids are removed so each
        // product is requested once.
        val faltan = lista
            .filter { it.urlImagen.isNullOrBlank() }
            .map { it.productoId }
            .distinct()
        // Skips the catalog call entirely when every row already has an image.
        if (faltan.isEmpty()) return lista
        // A failed lookup leaves every row as it came rather than dropping the rows.
        val urls = consultar { sync.obtenerUrlsThumb(faltan) } ?: return lista
        return lista.map { alerta ->
            if (alerta.urlImagen.isNullOrBlank()) {
                // A product the catalog has no entry for keeps a null image.
                alerta.copy(urlImagen = urls[alerta.productoId])
            } else alerta
        }
    }

    // Sorting by a Boolean puts false first, so real losses come before rows whose cost looks
    // wrongly entered. The sort is stable, so the repository order is kept within each group
    // before the top three are taken.
    private fun filasBajoCosto(d: VentasBajoCosto?, rango: RangoFecha): List<AlertaInicio> =
        d?.items.orEmpty()
            .sortedBy { it.esCostoDudoso }
            .take(POR_TIPO)
            .map {
                // The detail table is null when there are no movements. The sale column shows the
                // sale number, falling back to the sale id. Numeric columns 3 to 6 are quantity,
                // charged, cost and loss, counted from zero.
                AlertaInicio(
                    tipo = TipoAlertaInicio.BAJO_COSTO,
                    productoId = it.productoId, nombre = it.nombre,
                    categoria = it.categoriaNombre, descripcion =
                        if (it.esCostoDudoso) "Se vendió con un costo que parece mal cargado"
                        else "Se vendió por debajo de lo que costó",
                    lineas = listOf(
                        "Cobrado ${it.cobradoQ.formatCurrencyWithSymbol()}, " +
                            "costó ${it.costoQ.formatCurrencyWithSymbol()}",
                        "En ${it.lineas.ventas()} ${rango.frase}",
                    ),
                    valor = it.perdidaQ.formatCurrencyWithSymbol(), etiquetaValor = "perdidos",
                    urlImagen = it.urlThumbnail,
                    pares = listOf(
                        "Cobrado" to it.cobradoQ.formatCurrencyWithSymbol(),
                        "Costo" to it.costoQ.formatCurrencyWithSymbol(),
                        "Pérdida" to it.perdidaQ.formatCurrencyWithSymbol(),
                        "Ventas" to it.lineas.toString(),
                    ),
                    detalle = it.detalle.takeIf { d -> d.isNotEmpty() }?.let { movs ->
                        TablaDetalle(
                            titulo = "Ventas bajo costo",
                            columnas = listOf(
                                "Venta", "Fecha", "Presentación",
                                "Cant.", "Cobrado", "Costo", "Pérdida",
                            ),
                            columnasNumericas = setOf(3, 4, 5, 6),
                            filas = movs.map { m ->
                                listOf(
                                    m.numeroVenta?.let { n -> "#$n" } ?: "#${m.ventaId}",
                                    m.fecha?.date?.corta().orEmpty(),
                                    m.presentacion.orEmpty(),
                                    m.cantidadPresentacion.cantidad(),
                                    m.cobradoQ.formatCurrencyWithSymbol(),
                                    m.costoQ.formatCurrencyWithSymbol(),
                                    m.perdidaQ.formatCurrencyWithSymbol(),
                                )
                            },
                        )
                    },
                )
            }

    // Primero los que siguen sin costo; después, los de venta más reciente.
    private fun filasSinCosto(d: VentasSinCosto?): List<AlertaInicio> =
        d?.items.orEmpty()
            .sortedWith(
                compareByDescending<VentaSinCostoProducto> { it.aunSinCosto }
                    .thenByDescending { it.ultimaVenta }
            )
            .take(POR_TIPO)
            .map {
                // Descending on Booleans puts products still without cost first. Null last-sale
                // dates sort after dated ones. The reference-cost line appears only once the
                // product has a cost, while the pair list shows the reference cost whenever it
                // exists. listOfNotNull drops absent lines, and numeric columns 3 and 4 are
                // quantity and charged.
                AlertaInicio(
                    tipo = TipoAlertaInicio.SIN_COSTO,
                    productoId = it.productoId, nombre = it.nombre,
                    categoria = it.categoriaNombre, descripcion = if (it.aunSinCosto)
                        "Se vendió y sigue sin costo: su ganancia no es real"
                    else "Se vendió sin costo; ya tiene costo de referencia",
                    lineas = listOfNotNull(
                        "${it.unidadesBase.cantidad()} u vendidas en ${it.lineas.ventas()}",
                        if (!it.aunSinCosto) it.costoReferenciaActual
                            ?.let { c -> "Costo de referencia ${c.formatCurrencyWithSymbol()}" }
                        else null,
                        it.ultimaVenta?.let { f -> "Última venta el ${f.date.corta()}" },
                    ),
                    valor = it.cobradoQ.formatCurrencyWithSymbol(), etiquetaValor = "cobrados",
                    urlImagen = it.urlThumbnail,
                    pares = listOfNotNull(
                        "Unidades" to it.unidadesBase.cantidad(),
                        "Cobrado" to it.cobradoQ.formatCurrencyWithSymbol(),
                        "Costo estimado" to it.costoEstimadoQ.formatCurrencyWithSymbol(),
                        it.costoReferenciaActual
                            ?.let { c -> "Costo de referencia" to c.formatCurrencyWithSymbol() },
                    ),
                    detalle = it.detalle.takeIf { d -> d.isNotEmpty() }?.let { movs ->
                        TablaDetalle(
                            titulo = "Ventas sin costo",
                            columnas = listOf(
                                "Venta", "Fecha", "Presentación", "Cant.", "Cobrado",
                            ),
                            columnasNumericas = setOf(3, 4),
                            filas = movs.map { m ->
                                listOf(
                                    m.numeroVenta?.let { n -> "#$n" } ?: "#${m.ventaId}",
                                    m.fecha?.date?.corta().orEmpty(),
                                    m.presentacion.orEmpty(),
                                    m.cantidadPresentacion.cantidad(),
                                    m.cobradoQ.formatCurrencyWithSymbol(),
                                )
                            },
                        )
                    },
                )
            }

    // No sort is applied, so the repository order decides which three lots are shown. These rows
    // carry no value and no detail table.
    private fun filasPorVencer(d: PorVencer?): List<AlertaInicio> =
        d?.items.orEmpty()
            .take(POR_TIPO)
            .map {
                AlertaInicio(
                    tipo = TipoAlertaInicio.POR_VENCER,
                    productoId = it.productoId, nombre = it.productoNombre,
                    categoria = null,
                    descripcion = when (val dias = it.diasParaVencer) {
                        // Checked before the day counts, so a lot without a computed day count
                        // still gets a description.
                        null -> "Lote por vencer"
                        // Day counts are Longs, so the branches compare against 0L and 1L. A count
                        // of 5 reads "Vence en 5 días".
                        0L -> "Vence hoy"
                        1L -> "Vence mañana"
                        else -> "Vence en $dias días"
                    },
                    lineas = listOfNotNull(
                        "${it.cantidadDisponible.cantidad()} u" +
                            (it.bodegaNombre?.let { b -> " en $b" }.orEmpty()),
                        it.numeroLote?.takeIf { n -> n.isNotBlank() }?.let { n -> "Lote $n" },
                        it.fechaVencimiento?.let { f -> "Vence el ${f.corta()}" },
                    ),
                    pares = buildList {
                        // The quantity pair is always present, and every following pair is added
                        // only when its field has data.
                        add("Cantidad" to "${it.cantidadDisponible.cantidad()} u")
                        it.bodegaNombre?.let { b -> add("Bodega" to b) }
                        // A blank lot number is treated like a missing one.
                        it.numeroLote?.takeIf { n -> n.isNotBlank() }
                            ?.let { n -> add("Lote" to n) }
                        // The month's ordinal, 0 for January, indexes MESES_CORTOS, so the date
                        // reads as day, short month, year.
                        it.fechaVencimiento?.let { f ->
                            add("Vence" to "${f.day} ${MESES_CORTOS[f.month.ordinal]} ${f.year}")
                        }
                        // Zero and negative counts are still listed as they are.
                        it.diasParaVencer?.let { d -> add("Días" to d.toString()) }
                    },
                )
            }

    // Los más lejos del costo real primero. El costo de referencia se
    // muestra siempre.
    private fun filasCostoDudoso(d: CostoReferenciaSospechoso?): List<AlertaInicio> =
        d?.items.orEmpty()
            .sortedByDescending { it.variacionPct?.aproximado() }
            .take(POR_TIPO)
            .map {
                // One string is shared by the description line and the pair list, so both show the
                // same reference-cost text.
                val actual = it.costoReferenciaActual?.formatCurrencyWithSymbol()
                    ?: "sin costo"
                // The detail table lists the gift purchases, with the purchase number falling back
                // to the purchase id. Numeric columns 4 to 6 are quantity and the written and
                // correct costs.
                AlertaInicio(
                    tipo = TipoAlertaInicio.COSTO_DUDOSO,
                    productoId = it.productoId, nombre = it.nombre,
                    categoria = it.categoriaNombre,
                    descripcion = if (it.esValuacionLejana)
                        "El costo de referencia quedó lejos del real por una regalía"
                    else "Solo se ha comprado como regalía: no tiene un costo pagado",
                    lineas = listOfNotNull(
                        "Costo de referencia $actual",
                        it.costoCorrecto?.let { c ->
                            val fuente = it.fuenteCostoCorrecto
                                ?.let { f -> ", según ${f.texto}" }.orEmpty()
                            "Debería ser ${c.formatCurrencyWithSymbol()}$fuente"
                        },
                        "${it.unidadesAfectadas.cantidad()} u afectadas",
                    ),
                    urlImagen = it.urlThumbnail,
                    pares = listOfNotNull(
                        "Costo de referencia" to actual,
                        it.costoCorrecto?.let { c ->
                            "Costo correcto" to c.formatCurrencyWithSymbol()
                        },
                        it.variacionPct?.let { v ->
                            "Diferencia" to "${v.toFixed(0)}%"
                        },
                        "Unidades afectadas" to it.unidadesAfectadas.cantidad(),
                        it.utilidadInfladaQ?.let { u ->
                            "Utilidad inflada" to u.formatCurrencyWithSymbol()
                        },
                    ),
                    detalle = it.eventos.takeIf { ev -> ev.isNotEmpty() }?.let { evs ->
                        TablaDetalle(
                            titulo = "Compras de regalía",
                            columnas = listOf(
                                "Compra", "Fecha", "Proveedor", "Tipo",
                                "Cant.", "Costo escrito", "Costo correcto",
                            ),
                            columnasNumericas = setOf(4, 5, 6),
                            filas = evs.map { e ->
                                listOf(
                                    e.numeroCompra?.let { n -> "#$n" } ?: "#${e.compraId}",
                                    e.fecha?.corta().orEmpty(),
                                    e.proveedorNombre.orEmpty(),
                                    if (e.esCruzada) "Cruzada" else "Grupal",
                                    e.cantidad.cantidad(),
                                    e.costoEscrito.formatCurrencyWithSymbol(),
                                    e.costoCorrecto.formatCurrencyWithSymbol(),
                                )
                            },
                        )
                    },
                )
            }

    // Rows are ordered by largest cost increase first. Each row carries both a percentage and a
    // money version of its pairs and table, so the UI can switch between them without rebuilding
    // rows.
    private fun filasPrecios(d: PreciosSinAjustar?): List<AlertaInicio> =
        d?.items.orEmpty()
            .sortedByDescending { it.variacionCostoPct.aproximado() }
            .take(POR_TIPO)
            .map {
                // In money mode the card's increase is the per-unit difference. A cost going from
                // 10.00 to 12.50 shows +2.50 formatted as currency, followed by "c/u".
                AlertaInicio(
                    tipo = TipoAlertaInicio.PRECIO_SIN_AJUSTAR,
                    productoId = it.productoId, nombre = it.nombre,
                    categoria = it.categoriaNombre, descripcion = if (it.revisarCompra)
                        "El costo subió mucho: revisa la compra antes de cambiar el precio"
                    else "Subió el costo y el precio de venta sigue igual",
                    lineas = listOfNotNull(
                        "Costo de ${it.costoAnterior.formatCurrencyWithSymbol()} a " +
                            "${it.costoActual.formatCurrencyWithSymbol()} " +
                            "(+${it.variacionCostoPct.toFixed(0)}%)",
                        it.fechaUltimaCompra?.let { f -> "Última compra el ${f.corta()}" },
                        it.fechaUltimoCambioPrecio
                            ?.let { f -> "Precio sin cambiar desde el ${f.date.corta()}" },
                    ),
                    urlImagen = it.urlThumbnail,
                    // En porcentaje.
                    pares = datosPrecio(it, enQuetzales = false),
                    detalle = tablaPrecio(it, enQuetzales = false),
                    // En quetzales.
                    paresQuetzales = datosPrecio(it, enQuetzales = true),
                    detalleQuetzales = tablaPrecio(it, enQuetzales = true),
                )
            }

    /** Tarjeta: el cambio en costo, NO el margen (que ve en el detalle). */
    private fun datosPrecio(item: PrecioSinAjustarItem, enQuetzales: Boolean) =
        listOfNotNull(
            "Costo antes" to item.costoAnterior.formatCurrencyWithSymbol(),
            "Costo ahora" to item.costoActual.formatCurrencyWithSymbol(),
            "Alza" to if (enQuetzales)
                "+${(item.costoActual - item.costoAnterior).formatCurrencyWithSymbol()} c/u"
            else "+${item.variacionCostoPct.toFixed(1)}%",
            item.fechaUltimaCompra?.let { "Última compra" to it.corta() },
        )

    /**
     * Detalle por presentación. Con [enQuetzales] el alza, lo que hay que subir
     * y la ganancia se muestran en dinero; si no, en porcentaje.
     */
    private fun tablaPrecio(item: PrecioSinAjustarItem, enQuetzales: Boolean): TablaDetalle? {
        // The headers are the same in both modes; only the cell contents change.
        val columnas = listOf(
            "Presentación", "Alza costo", "Precio actual",
            "Sugerido", "Subir", "Margen antes", "Margen ahora",
        )
        // There is one table row per presentation, and the list is empty when the item has none.
        val filas = item.presentaciones.map { pr ->
            val alza = if (enQuetzales) {
                // Money mode uses each presentation's own increase, or a dash without one.
                // Percentage mode repeats the item-wide percentage on every row.
                pr.alzaCosto?.let { "+${it.formatCurrencyWithSymbol()}" } ?: "-"
            } else "+${item.variacionCostoPct.toFixed(1)}%"
            // Money mode subtracts the current price from the suggested one, so 15.00 against
            // 12.00 gives +3.00. Percentage mode uses aumentoPct. Without a suggested price the
            // cell is a dash in both modes.
            val subir = pr.precioSugerido?.let { s ->
                if (enQuetzales) "+${(s - pr.precioVenta).formatCurrencyWithSymbol()}"
                else pr.aumentoPct?.let { "+${it.toFixed(1)}%" } ?: "-"
            } ?: "-"
            // Money mode shows profit before and now, while percentage mode shows margins.
            val (margenAntes, margenAhora) = if (enQuetzales) {
                pr.gananciaAnterior.moneda() to pr.gananciaActual.moneda()
            } else {
                pr.margenAnteriorPct.pct() to pr.margenActualPct.pct()
            }
            // The presentation name is followed by its factor, so a box of 12 reads "name ×12".
            listOf(
                "${pr.nombre} ×${pr.factor.cantidad()}",
                alza,
                pr.precioVenta.formatCurrencyWithSymbol(),
                pr.precioSugerido?.formatCurrencyWithSymbol() ?: "-",
                subir,
                margenAntes,
                margenAhora,
            )
        }
        // The table is always built and then replaced by null when the item has no presentations.
        // Numeric columns are every column except the name.
        return TablaDetalle(
            titulo = "Presentaciones",
            columnas = columnas,
            columnasNumericas = setOf(1, 2, 3, 4, 5, 6),
            filas = filas,
        ).takeIf { item.presentaciones.isNotEmpty() }
    }

    // Three rows per type across five types exceeds the cap of twelve, so the cap trims from the
    // last sections.
    private companion object {
        /** Alertas por tipo. */
        const val POR_TIPO = 3

        /** Tope de filas del panel, en el orden de las secciones. */
        const val MAX_FILAS = 12
    }
}
