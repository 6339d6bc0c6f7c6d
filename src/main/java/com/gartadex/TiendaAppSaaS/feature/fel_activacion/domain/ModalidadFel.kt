package com.gartadex.TiendaAppSaaS.feature.fel_activacion.domain

/** Modalidad de la integración con el certificador. */
enum class ModalidadFel { REVENTA, IMPLEMENTADOR, DESCONOCIDO }
