package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSound
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.data.CredencialPlantillaRepository
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.data.ImagenesCredencial
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.CamposCredencial
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.CredencialLayout
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.CredencialPlantillaGuardada
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.EstiloCredencial
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.PlantillaCredencial
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.TamanoCredencial
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.render.CredencialPdfGenerator
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialDatosBase
import com.gartadex.TiendaAppSaaS.feature.empresa_documento.domain.InfoDocumentoEmpresaRepository
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.TamanoHoja
import java.awt.Desktop
import java.nio.file.Files
import java.nio.file.Path
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Diseñador de la credencial física: arma el diseño, gestiona las plantillas
 * guardadas y genera el PDF imprimible, que abre en el lector del sistema.
 */
class CredencialDisenadorViewModel(
    private val plantillaRepository: CredencialPlantillaRepository,
    /** Opcional: sin él no se carga el logo de la empresa. */
    private val infoDocumentoRepository: InfoDocumentoEmpresaRepository?,
    private val feedbackSoundPlayer: FeedbackSoundPlayer?,
    private val directorioServidor: Path,
) : ViewModel() {

    private val _uiState = MutableStateFlow(CredencialDisenadorUiState())
    val uiState: StateFlow<CredencialDisenadorUiState> = _uiState.asStateFlow()

    /** Repertorio de plantillas guardadas del disenador. */
    val plantillasGuardadas: StateFlow<List<CredencialPlantillaGuardada>> =
        plantillaRepository.plantillas

    /**
     * Buffered and read through receiveAsFlow, so each save notice reaches one collector once.
     * send only suspends when the buffer is full.
     */
    private val guardadas = Channel<Unit>(Channel.BUFFERED)

    /** Se emite al guardar una plantilla (feedback único en la UI). */
    val plantillaGuardada: Flow<Unit> = guardadas.receiveAsFlow()

    fun inicializar(base: CredencialDatosBase, colorMarca: Int) {
        // Skips re-initialising when the same identifier and QR are passed again, so edits made in
        // the designer are not wiped. Any other change rebuilds the whole state from the first
        // preset.
        if (_uiState.value.identificador == base.identificador && _uiState.value.qrContent == base.qrContent) return
        val inicial = PlantillaCredencial.PRECONFIGURADAS.first()
        _uiState.value = CredencialDisenadorUiState(
            identificador = base.identificador,
            nombre = base.nombre,
            cargo = base.cargo,
            departamento = base.departamento,
            codigo = base.codigo,
            empresaNombre = base.empresaNombre,
            qrContent = base.qrContent,
            fechaGeneracion = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
            roles = base.roles,
            rolesSeleccionados = base.roles.toSet(),
            colorMarca = colorMarca,
            estilo = inicial.estilo,
            campos = inicial.camposPorDefecto,
            tamano = inicial.tamanoSugerido,
        )
        refrescarPlantillas()
        viewModelScope.launch {
            val foto = ImagenesCredencial.cargar(base.fotoUrl)
            if (foto != null) _uiState.update {
                if (it.identificador == base.identificador && it.qrContent == base.qrContent) it.copy(foto = foto) else it
            }
        }
        cargarLogo()
    }

    /** Obtiene la URL del logo de la empresa y, si la hay, descarga la imagen. */
    private fun cargarLogo() {
        viewModelScope.launch {
            // A repository failure, a missing repository or a blank URL all count as "no logo".
            val url = runCatching { infoDocumentoRepository?.obtener()?.urlLogo }.getOrNull()
                ?.takeIf { it.isNotBlank() }
            _uiState.update { it.copy(logoUrl = url) }
            if (url != null) descargarLogo()
        }
    }

    /** Trae la imagen del logo al lienzo; no hace nada si ya hay una descarga en curso. */
    fun descargarLogo() {
        val estado = _uiState.value
        // The flag is set before the coroutine starts, so repeated calls in a row start one
        // download only.
        if (estado.descargandoLogo) return
        val url = estado.logoUrl
        if (url.isNullOrBlank()) return
        _uiState.update { it.copy(descargandoLogo = true) }
        viewModelScope.launch {
            val logo = ImagenesCredencial.cargar(url)
            // A failed download keeps the previous logo instead of clearing it.
            _uiState.update { it.copy(logo = logo ?: it.logo, descargandoLogo = false) }
        }
    }

    /** Recarga las plantillas del repositorio; ignora la llamada si ya hay una en curso. */
    fun refrescarPlantillas() {
        if (_uiState.value.sincronizandoPlantillas) return
        _uiState.update { it.copy(sincronizandoPlantillas = true) }
        viewModelScope.launch {
            // The flag is cleared whether loading succeeds or fails. Otherwise later refreshes
            // would be ignored for good.
            val ok = runCatching { plantillaRepository.cargar() }.isSuccess
            _uiState.update { it.copy(sincronizandoPlantillas = false) }
            if (!ok) {
                mostrarEstado(EstadoCredencial.Error("No se pudieron cargar las plantillas."))
            }
        }
    }

    fun setNombrePlantilla(v: String) = _uiState.update { it.copy(nombrePlantilla = v) }

    /** Vuelca una plantilla guardada al lienzo para editarla. */
    fun cargarPlantilla(p: CredencialPlantillaGuardada) {
        _uiState.update {
            // Templates stored without these values get an empty free text and the full name
            // shown.
            val layout = p.layout.copy(
                textoLibre = p.layout.textoLibre ?: "",
                nombreCompleto = p.layout.nombreCompleto ?: true,
            )
            it.copy(
                diseno = layout,
                campos = it.campos.copy(mostrarNombreCompleto = layout.nombreCompleto ?: true),
                tamano = layout.tamano,
                textoLibre = layout.textoLibre.orEmpty(),
                nombrePlantilla = p.nombre,
                uuidPlantilla = p.uuid,
                disenoGuardado = layout,
                nombreGuardado = p.nombre,
            )
        }
    }

    /**
     * Deja el lienzo listo para una plantilla nueva: conserva la preparación
     * (campos, tamaño, colores) pero suelta cualquier plantilla cargada.
     */
    fun nuevaPlantilla() {
        _uiState.update {
            val base = it.layoutEfectivo
            it.copy(
                diseno = base.conMargen(base.margen),
                nombrePlantilla = "",
                uuidPlantilla = null,
                nombreGuardado = "",
                disenoGuardado = null,
            )
        }
    }

    /** Borra una plantilla del repositorio. */
    fun eliminarPlantilla(id: Long) {
        viewModelScope.launch {
            val ok = runCatching { plantillaRepository.eliminar(id) }.isSuccess
            mostrarEstado(
                if (ok) EstadoCredencial.Exito("Plantilla eliminada")
                else EstadoCredencial.Error("No se pudo eliminar la plantilla."),
            )
        }
    }

    /** Guarda el diseño actual como plantilla, para reutilizarlo después. */
    fun guardarPlantilla() {
        val estado = _uiState.value
        // The flag is set synchronously before launch, so a second click is ignored until the save
        // ends, whether it succeeds or fails.
        if (estado.guardandoPlantilla) return
        val layout = estado.layoutParaGuardar ?: return
        // A blank or whitespace-only name falls back to "Mi plantilla".
        val nombre = estado.nombrePlantilla.trim().ifBlank { "Mi plantilla" }
        _uiState.update { it.copy(guardandoPlantilla = true) }
        viewModelScope.launch {
            val id = runCatching {
                // Passes the uuid from the snapshot. The returned id is stored below, so the next
                // save sends it back for the same template.
                plantillaRepository.guardar(nombre, layout, estado.uuidPlantilla)
            }.getOrNull()
            val ok = id != null
            _uiState.update {
                // Al guardar conserva el diseño en el que se quedó: no descarta nada.
                if (ok) {
                    it.copy(
                        nombrePlantilla = nombre,
                        uuidPlantilla = id,
                        disenoGuardado = layout,
                        nombreGuardado = nombre,
                        guardandoPlantilla = false,
                    )
                } else {
                    it.copy(guardandoPlantilla = false)
                }
            }
            // Sent before mostrarEstado, because on success mostrarEstado suspends for 2.5 s.
            if (ok) guardadas.send(Unit)
            mostrarEstado(
                if (ok) EstadoCredencial.Exito("Plantilla guardada")
                else EstadoCredencial.Error("No se pudo guardar la plantilla."),
            )
        }
    }

    /** Publica el estado con su sonido; un éxito vuelve a Idle tras 2,5 s si nada lo reemplazó. */
    private suspend fun mostrarEstado(estado: EstadoCredencial) {
        _uiState.update { it.copy(estado = estado) }
        feedbackSoundPlayer?.play(
            if (estado is EstadoCredencial.Error) FeedbackSound.ERROR else FeedbackSound.EXITO,
        )
        if (estado is EstadoCredencial.Exito) {
            delay(2_500)
            // Only resets if no other state has replaced this one in the meantime (compared with
            // ==). Errors stay until something replaces them.
            _uiState.update { actual -> if (actual.estado == estado) actual.copy(estado = EstadoCredencial.Idle) else actual }
        }
    }

    /** Elige un preconfigurado (cambia el esquema, no el contenido). */
    fun seleccionarEstilo(estilo: EstiloCredencial) {
        // Resets fields and size to the preset's defaults, so field changes made earlier are lost.
        val plantilla = PlantillaCredencial.porEstilo(estilo)
        _uiState.update {
            it.copy(
                estilo = plantilla.estilo,
                campos = plantilla.camposPorDefecto,
                tamano = plantilla.tamanoSugerido,
                // Volver a un preconfigurado suelta el diseño libre.
                diseno = null,
            )
        }
    }

    /** Aplica el diseño editado en el lienzo. */
    fun setLayout(layout: CredencialLayout) {
        _uiState.update { it.copy(diseno = layout) }
    }

    /** Descarta los cambios y vuelve al diseño con el que se abrió la plantilla. */
    fun descartarCambios() {
        _uiState.update {
            val base = it.disenoGuardado
            it.copy(
                diseno = base,
                campos = it.campos.copy(
                    mostrarNombreCompleto = base?.nombreCompleto ?: it.campos.mostrarNombreCompleto,
                ),
                textoLibre = base?.textoLibre ?: it.textoLibre,
                nombrePlantilla = it.nombreGuardado,
            )
        }
    }

    /** Pasa a diseño libre partiendo del diseño efectivo actual. */
    fun activarDisenoCustom() {
        _uiState.update {
            // Already in free design: leaves the current edits untouched.
            if (it.diseno != null) return@update it
            it.copy(diseno = it.layoutEfectivo.conMargen(it.layoutEfectivo.margen))
        }
    }

    /** Ajusta qué datos van y cómo. */
    fun setCampos(transform: (CamposCredencial) -> CamposCredencial) =
        _uiState.update { it.copy(campos = transform(it.campos)) }

    /** Marca o desmarca un rol como insignia. */
    fun toggleRol(rol: String) = _uiState.update {
        it.copy(
            rolesSeleccionados = if (rol in it.rolesSeleccionados) it.rolesSeleccionados - rol
            else it.rolesSeleccionados + rol,
        )
    }

    /** Cambia el texto libre opcional. */
    fun setTextoLibre(v: String) = _uiState.update { it.copy(textoLibre = v) }

    /** Cambia el formato de impresión (tamaño de la credencial), también en el diseño libre. */
    fun setTamano(t: TamanoCredencial) = _uiState.update {
        // Keeps the free design's size in step with the selected size. Without a free design,
        // diseno stays null.
        it.copy(tamano = t, diseno = it.diseno?.copy(tamano = t))
    }

    /** Cambia el tamaño de hoja del PDF. */
    fun setTamanoHoja(h: TamanoHoja) = _uiState.update { it.copy(tamanoHoja = h) }

    /** Activa las marcas de corte que ayudan a recortar las credenciales. */
    fun setGuiasCorte(v: Boolean) = _uiState.update { it.copy(guiasCorte = v) }

    /**
     * Genera la credencial en PDF y lo abre en el lector del sistema, listo
     * para imprimir.
     */
    fun imprimir() {
        val estado = _uiState.value
        if (estado.trabajando) return
        // Without QR content the credential cannot be printed. This fails right away, without
        // starting generation.
        if (estado.qrContent.isBlank()) {
            _uiState.update { it.copy(estado = EstadoCredencial.Error("La credencial no tiene datos de acceso (QR).")) }
            return
        }
        _uiState.update { it.copy(estado = EstadoCredencial.Trabajando) }
        viewModelScope.launch {
            // Uses the snapshot taken before launch, so edits made while the PDF is being
            // generated do not change this print.
            val resultado = CredencialPdfGenerator.generar(
                estado.contenido,
                estado.layoutEfectivo,
                estado.tamanoHoja,
                1,
                estado.guiasCorte,
                estado.colorEfectivo,
            )

            // Result.fold is inline, so the suspending withContext call is allowed inside its
            // lambdas.
            val nuevoEstado = resultado.fold(
                onSuccess = { bytes ->
                    // Guardar y abrir el archivo bloquea: va sobre IO.
                    try {
                        // java.util.concurrent.CancellationException is the type kotlinx
                        // coroutines cancel with. Catching the generic Exception first would turn
                        // a cancellation into an error message.
                        withContext(Dispatchers.IO) { guardarYAbrir(estado, bytes) }
                        EstadoCredencial.Exito("Credencial generada.")
                    } catch (e: CancellationException) {
                        // Respetar la cancelación de la corrutina.
                        throw e
                    } catch (e: Exception) {
                        EstadoCredencial.Error(e.message ?: "No se pudo abrir el PDF.")
                    }
                },
                onFailure = {
                    EstadoCredencial.Error(it.message ?: "No se pudo generar la credencial.")
                },
            )
            mostrarEstado(nuevoEstado)
        }
    }

    /**
     * Guarda el PDF en la carpeta `credenciales` del directorio del servidor y lo
     * abre con el lector del sistema. Bloquea en I/O: se llama sobre IO.
     */
    private fun guardarYAbrir(estado: CredencialDisenadorUiState, bytes: ByteArray) {
        val dir = directorioServidor.resolve("credenciales")
        // Does nothing if the folder already exists.
        Files.createDirectories(dir)
        // Any character outside letters, digits, '.', '_' and '-' becomes '_'. For example "A/B 7"
        // gives "credencial_A_B_7.pdf". A null identifier gives "credencial_.pdf". The same
        // identifier always overwrites the earlier file.
        val seguro = estado.identificador.orEmpty().replace(Regex("[^A-Za-z0-9._-]"), "_")
        val archivo = dir.resolve("credencial_$seguro.pdf")
        Files.write(archivo, bytes)
        Desktop.getDesktop().open(archivo.toFile())
    }
}
