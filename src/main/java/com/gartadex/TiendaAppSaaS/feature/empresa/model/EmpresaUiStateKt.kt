@file:JvmName("EmpresaUiStateKt")

package com.gartadex.TiendaAppSaaS.feature.empresa.model

import com.gartadex.TiendaAppSaaS.feature.empresa.data.remote.response.EmpresaPerfilResponse

/** "08:00:00" → "08:00" (primeros 5 caracteres); null → "". */
private fun aHoraCorta(horario: String?): String = horario?.take(5).orEmpty()

/** Estado inicial del formulario a partir del perfil leído del backend. */
fun EmpresaPerfilResponse.toFormState(): EmpresaFormState = EmpresaFormState(
    nombreComercial = nombreComercial.orEmpty(),
    nit = nit.orEmpty(),
    nombreFiscal = nombreFiscal.orEmpty(),
    direccionFiscal = direccionFiscal.orEmpty(),
    telefonoContacto = telefonoContacto.orEmpty(),
    correoContacto = correoContacto.orEmpty(),
    // El código guardado se resuelve al enum; si es null o desconocido, queda sin régimen.
    regimenFiscal = RegimenFiscal.fromCodigo(regimenFiscal),
    idioma = idioma.orEmpty(),
    zonaHoraria = zonaHoraria.orEmpty(),
    colorSeed = colorSeed,
    horarioRestringido = horarioRestringido ?: false,
    horarioInicio1 = aHoraCorta(horarioInicio1),
    horarioFin1 = aHoraCorta(horarioFin1),
    horarioInicio2 = aHoraCorta(horarioInicio2),
    horarioFin2 = aHoraCorta(horarioFin2),
    // Hay segunda franja si alguno de sus extremos tiene valor.
    horarioFranja2Visible = !horarioInicio2.isNullOrBlank() || !horarioFin2.isNullOrBlank(),
    // Sin días guardados se toma toda la semana.
    horarioDias = horarioDias?.filter { it in 1..7 }?.toSet() ?: (1..7).toSet(),
    horarioToleranciaMin = horarioToleranciaMin ?: 0,
    horarioGraciaCajaMin = horarioGraciaCajaMin ?: 120,
)
