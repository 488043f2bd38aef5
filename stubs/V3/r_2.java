// Stand-in for an HTTP client protocol enum.
package V3;

public enum r_2 { HTTP_1_0, HTTP_1_1, SPDY_3, H2_PRIOR_KNOWLEDGE }
