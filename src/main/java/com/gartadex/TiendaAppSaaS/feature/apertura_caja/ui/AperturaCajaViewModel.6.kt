package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.request.AbrirCajaRequest
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.AperturaCajaRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlin.uuid.Uuid

/** ViewModel de la feature "Mi caja": apertura y cierre de turno. deviceUuid se envía
 *  solo en [esModoPos]. */
class AperturaCajaViewModel(
    private val repository: AperturaCajaRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(AperturaCajaUiState())

    private var deviceUuid: String? = null

    // Clave de idempotencia de la apertura en curso.
    private var abrirKey: String? = null

    private var panelAlVolver = false

    private var supervisionAlVolver: Long? = null

    // Caja física del turno que se está cerrando.
    private var cierreCajaId: Long? = null

    fun intentarAbrirCaja() {
        // Seguridad visual: sin permiso, frena con el aviso de bloqueo sin intentar abrir.
        if (!puedeAbrirCaja) { avisarSinPermiso(); return }
        // Si ya hay una apertura en curso, ignoramos el reintento.
        if (_uiState.value.isSubmitting) return
        val f = _uiState.value.formAbrir
        // Without a selected register the attempt ends silently, with no field error.
        val cajaId = f.cajaFisicaId ?: return
        // A null or negative amount counts as missing: the field error is shown and nothing is
        // sent.
        val centavos = f.montoCents?.takeIf { it >= 0L } ?: run {
            _uiState.update { it.copy(formAbrir = it.formAbrir.copy(errorMonto = "Ingresa el monto inicial")) }
            return
        }
        // UUID generado UNA vez por intento: se reusa en reintentos; se resetea al aceptar.
        val key = abrirKey ?: Uuid.random().toString().also { abrirKey = it }
        // deviceUuid travels only in POS mode; otherwise the request carries null even if a value
        // is stored.
        val request = AbrirCajaRequest(
            cajaFisicaId = cajaId,
            montoApertura = centavos.centavosADecimal(),
            deviceUuid = if (esModoPos) deviceUuid else null,
            detalleEfectivoApertura = f.detalleEfectivoApertura,
            observaciones = f.observacionesApertura.trim().ifBlank { null },
        )
        // isSubmitting is raised before the call, so a second tap hits the isSubmitting guard
        // until onFinally clears it. The previous form message is also cleared.
        _uiState.update { it.copy(isSubmitting = true, formAbrir = it.formAbrir.copy(mensaje = null)) }
        ejecutarOperacion(
            true,
            opName = "abrirTurno",
            operation = { repository.abrirCaja(key, request) },
            onLogicSuccess = { apertura ->
                abrirKey = null
                avisar(OverlayMessages.aperturaCajaAbierta())
                // Vuelta según rol: sin supervisión, directo al panel; la supervisión arranca limpia.
                panelAlVolver = !puedeSupervisar
                supervisionAlVolver = null
                _uiState.update {
                    // On success the opening form and cash count are reset, so a later opening
                    // starts empty.
                    it.copy(
                        aperturaActiva = apertura,
                        cajaId = cajaId,
                        // Sin caja principal disponible → selector de estaciones.
                        pantalla = if (cajaPrincipalDisponible) MiCajaPantalla.CAJA_PRINCIPAL else MiCajaPantalla.ESTACIONES,
                        formAbrir = AbrirCajaFormState(),
                        conteoApertura = emptyMap(),
                    )
                }
                // Refresca las cajas en silencio, con la apertura ya enganchada.
                loadCajas(silencioso = true)
            },
            onLogicError = { e ->
                // Límite del plan: además del aviso, se muestra el diálogo.
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val texto = e.mensaje.ifBlank { "No se pudo abrir el turno." }
                _uiState.update { it.copy(formAbrir = it.formAbrir.copy(mensaje = texto)) }
                avisar(OverlayMessages.errorOperacion(texto))
            },
            onFinally = { _uiState.update { it.copy(isSubmitting = false) } },
        )
    }

    // ── Cerrar caja ──

    fun iniciarCerrar(admin: Boolean, embebido: Boolean = false): Boolean {
        // With no active opening, nothing changes and false is returned.
        val apertura = _uiState.value.aperturaActiva ?: return false
        // desdeCaja is true only for a non-embedded close started from the main cash screen.
        val desdeCaja = !embebido && _uiState.value.pantalla == MiCajaPantalla.CAJA_PRINCIPAL
        // An embedded close keeps the current screen instead of switching to CERRAR.
        val nuevaPantalla = if (embebido) _uiState.value.pantalla else MiCajaPantalla.CERRAR
        // Cerrar como admin requiere el permiso de anular; el cierre normal, el de operar la caja.
        if (if (admin) !puedeAnularTurno else !puedeCerrarCaja) { avisarSinPermiso(); return false }
        // Mismo turno y mismo modo de cierre: se conserva el formulario en curso.
        val yaVigente = _uiState.value.cierreAperturaId == apertura.id &&
            (_uiState.value.cierreAdmin != null) == admin
        // When yaVigente, only navigation fields change, so the typed form, summary and breakdowns
        // survive. Otherwise every close field is reset and the summary starts loading.
        _uiState.update {
            if (yaVigente) it.copy(
                pantalla = nuevaPantalla, pasoCierre = PasoCierre.FORM, desdeCaja = desdeCaja, cierreEmbebido = embebido,
            )
            else it.copy(
                pantalla = nuevaPantalla,
                cerrarForm = CerrarCajaFormState(),
                cierreAperturaId = apertura.id,
                cierreNombreCaja = apertura.nombreCaja ?: "",
                cierreAdmin = if (admin) CierreAdminInfo(apertura.nombreCajero ?: "") else null,
                pasoCierre = PasoCierre.FORM,
                resumenCierre = null,
                efectivoPorAmbiente = emptyMap(),
                desgloseCompleto = emptyMap(),
                cargandoResumen = true,
                errorResumen = null,
                logoutAlCerrar = false,
                fuentesCierre = null,
                desdeCaja = desdeCaja,
                cierreEmbebido = embebido,
            )
        }
        // Stored on every call, including when the form is kept, so it always matches the current
        // opening.
        cierreCajaId = apertura.cajaFisicaId
        // The loaders run in both branches, so re-entering the same close still refreshes the
        // summary, sources and logout flag.
        cargarResumenCierre()
        cargarFuentesCierre()
        cargarLogoutAlCerrar()
        return true
    }

    companion object
}
