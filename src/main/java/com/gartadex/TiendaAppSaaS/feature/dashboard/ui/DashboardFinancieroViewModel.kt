/*
 * Drives a financial dashboard by loading a summary, today's activity, the day status and a chart
 * series from the repository in parallel, then publishing them as one immutable UI state. A load
 * starts from the first cargarSiEsNecesario call, from a range change or from refresh. Each load
 * takes a new generation number, and only the newest load may write results, loading flags or
 * errors. Permission is checked before any request is made. A failed series leaves the rest of the
 * dashboard intact.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.UnauthorizedException
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.GranularidadSerie
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ReporteFinancieroRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.minus
import kotlinx.datetime.plus

/**
 * The default clock reads the company time zone from the session on every call and falls back to a
 * fixed zone when no user info is loaded; a different clock can be passed in.
 */
class DashboardFinancieroViewModel(
    private val repository: ReporteFinancieroRepository,
    private val sessionManager: SessionManager,
    private val ahora: () -> LocalDateTime = {
        val zona = sessionManager.userInfo.value?.empresa_zona_horaria
            ?: "America/Guatemala"
        ahoraEmpresa(zona)
    }
) : BaseViewModel() {
    private val _uiState = MutableStateFlow(DashboardFinancieroUiState())
    val uiState: StateFlow<DashboardFinancieroUiState> = _uiState.asStateFlow()

    // Makes cargarSiEsNecesario start only one load per instance; range changes and refresh do not
    // check it.
    private var inicioSolicitado = false

    // Identifica la carga más reciente; las respuestas de cargas anteriores se descartan.
    private var generacion = 0L

    fun cargarSiEsNecesario() {
        if (inicioSolicitado) return
        inicioSolicitado = true
        cargar()
    }

    fun cambiarRango(rango: RangoFecha) {
        // Picking the range that is already active does nothing; otherwise the range is stored
        // first, because cargar reads it back from state.
        if (rango == _uiState.value.rango) return
        _uiState.update { it.copy(rango = rango) }
        cargar()
    }

    fun refresh() {
        // Refresh is ignored while a load is running, but cambiarRango has no such check, so an
        // earlier load can still be in flight; the generation check then drops its response.
        if (_uiState.value.isLoading || _uiState.value.isRefreshing) return
        cargar()
    }

    fun reintentar() = refresh()

    private fun cargar() {
        // The generation is bumped even when permission is denied, so a load already in flight
        // cannot later overwrite the sinPermiso state.
        val solicitud = ++generacion
        if (!sessionManager.hasPermission(AppPermission.REPORTES_FINANCIEROS_VER)) {
            _uiState.update {
                it.copy(isLoading = false, cargaInicial = false, isRefreshing = false, sinPermiso = true)
            }
            return
        }
        val hoy = ahora().date
        val rango = _uiState.value.rango
        val (desde, hasta) = rango.fechas(hoy)
        val (desdeSerie, hastaSerie, granularidad) = marcoSerie(rango, hoy)
        // cargaInicial holds only until the first successful load; after that, reloads show as
        // isRefreshing instead.
        _uiState.update {
            it.copy(
                isLoading = true,
                mensajeBackend = null,
                cargaInicial = !it.cargado,
                isRefreshing = it.cargado,
                sinPermiso = false,
                error = null
            )
        }
        ejecutarOperacion(
            false,
            operacion = {
                coroutineScope {
                    // The four requests run at once inside coroutineScope; a failure in resumen,
                    // actividad or estado cancels the other requests and is handled by onError.
                    val resumen = async { repository.resumen(desde, hasta) }
                    val actividad = async { repository.actividadHoy() }
                    val estado = async { repository.estadoDia(hoy.toString()) }
                    // Un fallo de la serie no invalida el resto del tablero, salvo sesión o permisos.
                    val serie = async {
                        // Only ordinary backend errors become a failed Result; cancellation,
                        // unauthorized and 403 errors still abort the whole load.
                        try {
                            Result.success(repository.serie(desdeSerie, hastaSerie, granularidad))
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: UnauthorizedException) {
                            throw e
                        } catch (e: BackendException) {
                            if (e.statusCode == 403) throw e
                            Result.failure(e)
                        }
                    }
                    CargaDashboard(resumen.await(), actividad.await(), estado.await(), serie.await())
                }
            },
            onSuccess = { (resumen, actividad, estado, serie) ->
                if (solicitud == generacion) {
                    _uiState.update {
                        it.copy(
                            resumen = resumen,
                            actividad = actividad,
                            estadoDia = estado,
                            rangoCargado = rango,
                            serie = serie.getOrNull()
                                ?: if (it.desdeSerie == desdeSerie &&
                                    it.hastaSerie == hastaSerie &&
                                    it.granularidadSerie == granularidad
                                ) {
                                    // A failed series keeps the old points only if they covered
                                    // the same window and granularity; refreshing SEMANA keeps
                                    // them, while switching to MES clears them.
                                    it.serie
                                } else {
                                    emptyList()
                                },
                            granularidadSerie = granularidad,
                            desdeSerie = desdeSerie,
                            hastaSerie = hastaSerie,
                            mensajeBackend = (serie.exceptionOrNull() as? BackendException)?.mensaje,
                            error = null,
                            cargado = true
                        )
                    }
                }
            },
            onError = { error ->
                if (solicitud == generacion) {
                    // A 403 carrying the plan-limit code opens an error dialog instead of marking
                    // the screen as lacking permission; any other 403 sets sinPermiso.
                    val planExcedido = error.statusCode == 403 &&
                        error.codigo == "PLAN_LIMIT_EXCEEDED"
                    if (planExcedido) mostrarDialogError(error)
                    _uiState.update {
                        it.copy(
                            sinPermiso = error.statusCode == 403 && !planExcedido,
                            error = error.mensaje
                        )
                    }
                }
            },
            onFinally = {
                if (solicitud == generacion) {
                    // If no error was recorded but a dialog is visible, its message is copied into
                    // error so the screen still shows it.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            cargaInicial = false,
                            isRefreshing = false,
                            error = it.error ?: if (dialogState.visible) dialogState.message else null
                        )
                    }
                }
            }
        )
    }

    // Builds the chart window and bucket size from the range. The end is the natural end of the
    // period, which can fall after today. HOY covers one day in hours, ANIO runs to 31 December in
    // months, and SEMANA spans seven days. MES spans one calendar month, so a month starting on
    // the first of February in a leap year ends on the 29th.
    private fun marcoSerie(
        rango: RangoFecha,
        hoy: LocalDate
    ): Triple<String, String, GranularidadSerie> {
        // Parses the same start date that cargar passes to resumen, so the series and the summary
        // begin on the same day.
        val desde = LocalDate.parse(rango.fechas(hoy).first)
        val hasta = when (rango) {
            RangoFecha.HOY -> hoy
            RangoFecha.SEMANA -> desde.plus(6, DateTimeUnit.DAY)
            RangoFecha.MES -> desde.plus(1, DateTimeUnit.MONTH).minus(1, DateTimeUnit.DAY)
            RangoFecha.ANIO -> LocalDate(hoy.year, 12, 31)
        }
        val granularidad = when (rango) {
            RangoFecha.HOY -> GranularidadSerie.HORA
            RangoFecha.ANIO -> GranularidadSerie.MES
            else -> GranularidadSerie.DIA
        }
        return Triple(desde.toString(), hasta.toString(), granularidad)
    }
}
